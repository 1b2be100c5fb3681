/*
 * On a long press, makes the keyword box focusable, focuses it with the Done keyboard action and
 * moves the cursor after any text. It returns false, so the long press is not consumed and the
 * view's own long-press handling still runs.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;
import android.view.inputmethod.EditorInfo;

class SearchLongClickListener implements View.OnLongClickListener {
    final SearchBlockView searchBlock;

    SearchLongClickListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public boolean onLongClick(View v) {
        searchBlock.keyWordEdit.setFocusable(true);
        searchBlock.keyWordEdit.setFocusableInTouchMode(true);
        searchBlock.keyWordEdit.requestFocus();
        searchBlock.keyWordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (searchBlock.keyWordEdit.getText().length() != 0) {
            searchBlock.keyWordEdit.setSelection(searchBlock.keyWordEdit.getText().length());
        }
        return false;
    }
}
