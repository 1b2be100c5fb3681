/*
 * Pressing Back closes the folder detail dialog.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back closes the folder dialog. */
class DetailKeyListener implements DialogInterface.OnKeyListener {

    final FolderDetailDialog dialog;

    DetailKeyListener(FolderDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Only the release of Back closes it and is consumed. The press and every other key return
        // false and go on to the dialog's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
