/*
 * Hides the soft keyboard when Enter is pressed in the keyword box and reports that key as
 * consumed; every other key returns false so the box handles it.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchKeyListener implements View.OnKeyListener {

    final SearchBlockView searchBlock;

    SearchKeyListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Both the down and the up event of Enter pass this test, since the event action is not
        // checked.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) searchBlock.keyWordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBlock.keyWordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ret = true;
        }
        
        return ret;
    }
}
