/*
 * Dialog key listener that consumes the search key by returning true, so the dialog ignores it. It
 * returns false for every other key, so normal handling, including back, proceeds.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框中对搜索按钮的屏蔽。
 */
class SearchKeyBlocker implements DialogInterface.OnKeyListener {

    final ListeningBookActivity activity;
    
    SearchKeyBlocker(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 屏蔽掉对话框的搜索按钮
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
