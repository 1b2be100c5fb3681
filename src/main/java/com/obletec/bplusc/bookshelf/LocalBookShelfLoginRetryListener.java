package com.obletec.bplusc.bookshelf;

class LocalBookShelfLoginRetryListener implements LoginResultListener {
	final LocalBookShelf shelf;
	
	LocalBookShelfLoginRetryListener(LocalBookShelf shelf) {
		this.shelf = shelf;
	}

    public void loginFailed() {

    }

    /**
     * After a successful retry login the download manager is reset; a failure is ignored.
     */
    public void loginSuccess() {
        shelf.downloadManager.reset();
    }
}
