package com.obletec.bplusc.bookshelf;

class LocalBookShelfLoginListener implements LoginResultListener
{
    final LocalBookShelf shelf;

    LocalBookShelfLoginListener(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }

    public void loginFailed()
    {
    }

    /**
     * On a successful login the shelf is backed up to the cloud; a failed login does nothing.
     */
    public void loginSuccess()
    {
        shelf.downloadManager.startBackup();
    }
}
