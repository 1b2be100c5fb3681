package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

/**
 * Click handler that clears the single book's folder through the dialog, then dismisses it; in
 * batch mode only the dismiss has effect.
 */
class RemoveClickListener implements View.OnClickListener {
    final FolderListDialog dialog;

    RemoveClickListener(FolderListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.removeFromFolder();
        this.dialog.dismiss();
    }
}
