/*
 * Login callback for a resent chapter request. When kept, it refetches the displayed chapter at
 * its stored page and offset. Otherwise it reports a network error for the matching pending
 * chapter and, if no chapter presenter is set, restores the backup presenter or closes the reader.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

class ResendRetryListener implements LoginCallback {

	final BookReader reader;
	final String requestKey;
	
	ResendRetryListener(BookReader reader, String key) {
		this.reader = reader;
		this.requestKey = key;
	}

	@Override
    public void resendRequest(boolean isKeep) {
        if (isKeep) {
            reader.fetchChapterDataOnline(reader.displayChapterId, reader.displayPageIndex,
                    reader.charOffset, true);
        } else {
            if (reader.loadState == LoadState.EWaitingData && requestKey != null && requestKey.equalsIgnoreCase(reader.displayChapterId)) {
                reader.dismissDialogs();
                Toast.makeText(
                        reader,
                        reader.getString(R.string.network_error_hint), Toast.LENGTH_SHORT)
                        .show();
                // It means it was first to load data, at this time, it should
                // finish reader
                if (reader.chapterPresenter == null) {
                	// Restoring the backup presenter keeps the reader open on the backup's content
                	// instead of finishing when the new chapter could not load.
                	if (reader.backupChapterPresenter != null) {
						reader.chapterPresenter = reader.backupChapterPresenter;
					} else {
						reader.finish();
					}
                }
            }
        }
	}

}
