package com.obletec.bplusc.bookshelf;

/**
 * How a cloud backup or sync ended, on the shelf (the sync itself tells the user): the shelf shows
 * its records again, which a sync may have changed and an ended run leaves settled.
 */
class BookshelfSyncCallback implements SyncCallback {

    final LocalBookShelf shelf;

    BookshelfSyncCallback(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onBackupSuccess() {
        shelf.refreshData();
    }

    @Override
    public void onBackupFail() {
        shelf.refreshData();
    }

    @Override
    public void onBackupCancel() {
        shelf.refreshData();
    }

    @Override
    public void onSyncSuccess() {
        shelf.refreshData();
    }

    @Override
    public void onSyncFail() {
        shelf.refreshData();
    }

    @Override
    public void onSyncCancel() {
        shelf.refreshData();
    }

    @Override
    public void onBackupClosed() {
        shelf.refreshData();
    }

    @Override
    public void onSyncClosed() {
        shelf.refreshData();
    }

    @Override
    public void onSyncProgress() {
        shelf.refreshData();
    }
}
