/*
 * Login callback for a resent request. When told to keep waiting, it only dismisses the reader's
 * dialogs. Otherwise it reports a network error for the matching pending chapter and closes the
 * reader if nothing was loaded.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

class ResendFinishListener implements LoginCallback {

	final BookReader reader;
	final String requestKey;
	
	ResendFinishListener(BookReader reader, String key) {
		this.reader = reader;
		this.requestKey = key;
	}

	@Override
    public void resendRequest(boolean isKeep) {
        if (isKeep) {
        	reader.dismissDialogs();
        } else {
            // Acts only while the reader is still waiting for data for this same chapter (ids
            // compared ignoring case), so an answer for an older request does nothing.
            if (reader.loadState == LoadState.EWaitingData && requestKey != null && requestKey.equalsIgnoreCase(reader.displayChapterId)) {
                reader.dismissDialogs();
                Toast.makeText(
                        reader,
                        reader.getString(R.string.network_error_hint), Toast.LENGTH_SHORT)
                        .show();
                // It means it was first to load data, at this time, it should
                // finish reader
                if (reader.chapterPresenter == null) {
                    reader.finish();
                }
            }
        }
	}

}
