/*
 * Worker-thread task that assigns the chosen folder to the dialog's books, then sends message 8 to
 * the dialog's handler when one is set.
 */
package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.database.model.FolderInfo;

class MoveFolderTask implements Runnable {
    final FolderListDialog dialog;
    final FolderInfo folder;

    MoveFolderTask(FolderListDialog dialog, FolderInfo folder) {
        this.dialog = dialog;
        this.folder = folder;
    }

    @Override
    public void run() {
        this.dialog.applyFolder(this.folder);
        if (this.dialog.handler != null) {
            this.dialog.handler.sendEmptyMessage(8);
        }
    }
}
