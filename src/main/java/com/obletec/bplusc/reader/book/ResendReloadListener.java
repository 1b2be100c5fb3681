/*
 * Login callback for a resent request that retries loading. When kept, it refetches the fascicle
 * if no chapter is loaded yet, or else the displayed chapter. When not kept, it reports a network
 * error for the matching pending chapter and closes the reader if nothing was loaded.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

class ResendReloadListener implements LoginCallback {

	final BookReader reader;
	final String requestKey;
	
	ResendReloadListener(BookReader reader, String key) {
		this.reader = reader;
		this.requestKey = key;
	}

	@Override
    public void resendRequest(boolean isKeep) {
        if (isKeep) {
            // Fascicle data is fetched only before any chapter presenter exists; after that, the
            // displayed chapter is refetched at its stored page and offset, and with neither id
            // set nothing is fetched.
            if (reader.fascicleId != null && reader.chapterPresenter == null) {
                reader.fetchFascicleDataOnline();
            } else if (reader.displayChapterId != null) {
                reader.fetchChapterDataOnline(reader.displayChapterId, reader.displayPageIndex, reader.charOffset,
                        true);
            }
        } else {
            // Example: requestKey "c12" and displayChapterId "C12" while waiting for data match,
            // so the toast shows; any other id, or another load state, does nothing.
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
