package com.obletec.bplusc.reader.paper;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener{
    final MnPaperReader reader;

    SearchKeyListener(MnPaperReader reader) {
        this.reader = reader;
    }

    // Swallows the search key so it does not reach the dialog
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Returning false hands every key except search, including back, to the dialog's default
        // handling.
        return false;
    }
}
