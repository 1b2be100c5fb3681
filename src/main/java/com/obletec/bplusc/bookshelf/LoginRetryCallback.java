/*
 * Restarts an interrupted run after a session-error login. On success, a backup (state 102)
 * restarts from page 0 and a sync (state 103) restarts from the beginning; other states do
 * nothing. On failure, a network-error toast appears and a backup failure is reported, whichever
 * operation was running.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

class LoginRetryCallback implements LoginCallback {
	final LocalBookShelfResultHandler handler;

	LoginRetryCallback(LocalBookShelfResultHandler handler) {
		this.handler = handler;
	}

	public void resendRequest(boolean sucess) {
		if (sucess) {
			if (handler.bookShelf.state == 102) {
                // Resetting the page index makes runBackup() upload again from the first page, not
                // from where the session error hit.
                handler.bookShelf.pageIndex = 0;
                handler.bookShelf.runBackup();
            }
           else if (handler.bookShelf.state == 103) {
                handler.bookShelf.startSync();
           }
		}
		else {
		    Toast.makeText(handler.bookShelf.context, handler.bookShelf.context.getResources()
                    .getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            handler.bookShelf.onBackupFail();
		}
	}
}
