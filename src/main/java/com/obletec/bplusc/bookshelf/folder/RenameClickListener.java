package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/** The folder dialog's rename button asks for the new name. */
class RenameClickListener implements View.OnClickListener {

    final FolderDetailDialog dialog;

    RenameClickListener(FolderDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.showRenameDialog();
    }
}
