package com.obletec.bplusc.bookshelf;

/** Told how a cloud backup or sync of the shelf ended. */
public interface SyncCallback {

    void onBackupSuccess();

    void onBackupFail();

    void onBackupCancel();

    void onSyncSuccess();

    void onSyncFail();

    void onSyncCancel();

    /** The server closed the backup service. */
    void onBackupClosed();

    /** The server closed the sync service. */
    void onSyncClosed();

    /** A page of the sync has been taken in. */
    void onSyncProgress();
}
