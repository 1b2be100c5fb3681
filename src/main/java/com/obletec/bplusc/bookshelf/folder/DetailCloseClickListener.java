/*
 * The close button dismisses the folder detail dialog.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/** The folder dialog's close button closes it. */
class DetailCloseClickListener implements View.OnClickListener {

    final FolderDetailDialog dialog;

    DetailCloseClickListener(FolderDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
