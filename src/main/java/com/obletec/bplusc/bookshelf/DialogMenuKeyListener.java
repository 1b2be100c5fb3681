/*
 * Swallows the search key while the scan dialog is open by reporting it as handled; every other
 * key returns false, so the dialog's default key handling still runs.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * dialog屏蔽搜索键
 *
 */
class DialogMenuKeyListener implements DialogInterface.OnKeyListener{
    DialogMenuKeyListener(ScanDialog scanDialog) {
        this.dialog = scanDialog;
    }
    final ScanDialog dialog;

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            return true;
        }else{
            return false;
        }
    }
}
