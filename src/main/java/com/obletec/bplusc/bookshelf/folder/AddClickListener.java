/*
 * Click handler that opens the add-folder editor for the dialog's selected books, then dismisses
 * the folder list dialog.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

class AddClickListener implements View.OnClickListener {
    final FolderListDialog dialog;

    AddClickListener(FolderListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.showAddFolderDialog();
        this.dialog.dismiss();
    }
}
