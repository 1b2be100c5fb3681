package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/** The folder dialog's delete button asks what to delete. */
class DeleteClickListener implements View.OnClickListener {

    final FolderDetailDialog dialog;

    DeleteClickListener(FolderDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showDeleteDialog();
    }
}
