/*
 * Empties the search popup's keyword box when the clear-all button is pressed; the popup's keyword
 * field changes only when a search runs.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * “一键清空”按钮监听器
 */
class ClearTextListener implements View.OnClickListener {
    
    final SearchPopupWindow popup;
    
    ClearTextListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.keywordText.setText("");
    }
}
