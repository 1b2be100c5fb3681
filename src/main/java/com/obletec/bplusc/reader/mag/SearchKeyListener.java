/*
 * Consumes the search key while the dialog has focus, so pressing it has no effect. Every other
 * key returns false and gets the dialog's normal handling.
 */
package com.obletec.bplusc.reader.mag;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final MagazineReader reader;

    SearchKeyListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return false;
    }
}
