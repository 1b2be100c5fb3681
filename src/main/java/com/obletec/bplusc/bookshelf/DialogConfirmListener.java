/*
 * Closes the blank-keyword dialog and returns focus to the keyword box so the user can type again.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class DialogConfirmListener implements View.OnClickListener {
    
    final SearchButtonListener searchListener;
    
    DialogConfirmListener(SearchButtonListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void onClick(View v) {
        searchListener.popup.confirmDialog.dismiss();
        // keywordText is null once the popup has been dismissed, hence the check.
        if(null != searchListener.popup.keywordText){
            searchListener.popup.keywordText.requestFocus();
        }
    }
}
