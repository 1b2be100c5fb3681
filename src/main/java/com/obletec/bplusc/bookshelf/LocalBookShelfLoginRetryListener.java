package com.obletec.bplusc.bookshelf;

class LocalBookShelfLoginRetryListener implements LoginResultListener {
	final LocalBookShelf shelf;
	
	LocalBookShelfLoginRetryListener(LocalBookShelf shelf) {
		this.shelf = shelf;
	}

    public void loginFailed() {

    }

    /**
     * After a successful login the cloud shelf is synced down; a failure is ignored.
     */
    public void loginSuccess() {
        shelf.downloadManager.startSync();
    }
}
