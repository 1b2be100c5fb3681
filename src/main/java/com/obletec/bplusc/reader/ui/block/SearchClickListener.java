/*
 * Turns the keyword box into an editable field on a tap. It drops any focus, makes the box
 * focusable in touch mode, focuses it, sets the keyboard action to Done and asks the input method
 * manager to show the soft keyboard.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

class SearchClickListener implements View.OnClickListener {
    final SearchBlockView searchBlock;

    SearchClickListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public void onClick(View v) {
        searchBlock.keyWordEdit.clearFocus();
        searchBlock.keyWordEdit.setFocusable(true);
        searchBlock.keyWordEdit.setFocusableInTouchMode(true);
        searchBlock.keyWordEdit.requestFocus();
        searchBlock.keyWordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        InputMethodManager imm = (InputMethodManager) searchBlock.keyWordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchBlock.keyWordEdit, 0);
    }
}
