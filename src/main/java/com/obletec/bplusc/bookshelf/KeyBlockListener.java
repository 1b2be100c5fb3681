/*
 * Key listener for the details dialog: it consumes the search key so that key does nothing, and
 * returns false for every other key.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyBlockListener implements DialogInterface.OnKeyListener {

    final BookDetailDialog dialog;

    KeyBlockListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
