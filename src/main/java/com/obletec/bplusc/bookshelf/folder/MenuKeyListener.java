package com.obletec.bplusc.bookshelf.folder;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyListener implements DialogInterface.OnKeyListener {
    final FolderListDialog dialog;

    MenuKeyListener(FolderListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Consuming KEYCODE_SEARCH keeps the search key from acting while the dialog is open.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            handled = true;
        }
        return handled;
    }
}
