/*
 * Dismisses the search popup; it is attached to the shaded area around the search bar.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * PopupWindow消失监听器
 */
class PopupDismissListener implements View.OnClickListener {
    
    final SearchPopupWindow popup;
    
    PopupDismissListener(SearchPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
