/*
 * On any focus change of the keyword box, gained or lost, asks the current main page to update its
 * block visibility. This happens only when the block's source is BookMainPage (case ignored) and a
 * main page exists.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.BookMainPage;

class SearchFocusListener implements View.OnFocusChangeListener {

    final SearchBlockView searchBlock;

    SearchFocusListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (searchBlock.source.equalsIgnoreCase("BookMainPage")) {
            BookMainPage bookMainPage = BookMainPage.getCurrent();
            if (bookMainPage != null) {
                bookMainPage.updateBlocksVisibility();
            }
        }
    }
}
