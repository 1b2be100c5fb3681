/*
 * Toggles the reader's bookmark behind network and login checks: isEnabled removes the bookmark
 * and isVisible adds one, each returning whether the change was made during the call. When the
 * session is invalid, the change is handed to a login callback that sets the shared succeeded flag
 * itself, so the call returns the false it started with. After any attempt made online, the
 * reader's bookmark state is refreshed.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.beldetix.client.R;

class TtsPlaybackController implements SelectionState {

	final BookReader reader;
	/**
	 * Reset at the start of each call and set to true when a bookmark change runs, either directly
	 * or from a login callback.
	 */
	boolean succeeded;
	
	TtsPlaybackController(BookReader reader) {
		this.reader = reader;
		succeeded = false;
	}

	@Override
    public boolean isEnabled() {
        succeeded = false;
        // Offline, isEnabled shows the bookmark icon while isVisible hides it, and neither changes
        // the bookmark.
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            reader.addBookmarkView.setBookmarkIconVisible(true);
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            if (!LoginModel.isSessionValid()) {
                // The removal is left to TtsLoginCallbackPlay, whose execute sets succeeded and
                // removes the bookmark.
                LoginHelper.login(reader, new TtsLoginCallbackPlay(this));
            } else {
                // The network is checked again just before removing; if it is gone, the state is
                // refreshed and false is returned.
                if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
                    Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
                    reader.updateBookmarkState();
                    return succeeded;
                }
                succeeded = true;
                reader.removeBookmark();
            }
            reader.updateBookmarkState();
        }
        return succeeded;
    }

	@Override
    public boolean isVisible() {
        succeeded = false;
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            reader.addBookmarkView.setBookmarkIconVisible(false);
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        } else {
            if (!LoginModel.isSessionValid()) {
                // The addition is left to TtsLoginCallbackPause, which sets succeeded and adds the
                // bookmark once login completes.
                LoginHelper.login(reader, new TtsLoginCallbackPause(this));
            } else {
                if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
                    Toast.makeText(reader.context, reader.getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
                    reader.updateBookmarkState();
                    return succeeded;
                }
                succeeded = true;
                reader.addBookmark();
            }
            reader.updateBookmarkState();
        }
        return succeeded;
    }

}
