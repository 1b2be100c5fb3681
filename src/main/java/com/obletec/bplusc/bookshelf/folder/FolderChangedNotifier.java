/*
 * Dismiss callback that, when the finish event fires, asks the owning delete dialog to refresh the
 * bookshelf.
 */
package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.DismissCallback;

class FolderChangedNotifier implements DismissCallback {
    final FolderDeleteDialog owner;

    FolderChangedNotifier(FolderDeleteDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        this.owner.notifyBookshelfRefresh();
    }
}
