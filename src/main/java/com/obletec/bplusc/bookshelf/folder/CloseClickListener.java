/*
 * Click handler for the folder list dialog's close area; its only action is dismissing that
 * dialog.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FolderListDialog dialog;

    CloseClickListener(FolderListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
