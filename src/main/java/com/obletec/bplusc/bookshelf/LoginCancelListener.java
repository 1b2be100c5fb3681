/*
 * Cancel hook for LocalBookShelf2's progress dialog. It cancels and drops any running bookshelf
 * update and then forgets the dialog reference.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelListener;

class LoginCancelListener implements CancelListener {
	final LocalBookShelf2 owner;

	LoginCancelListener(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public void cancel() {
		if (owner.bookshelfUpdater != null) {
			owner.bookshelfUpdater.cancel();
			owner.bookshelfUpdater = null;
		}
		owner.progressDialog = null;
	}

}
