/*
 * Handles a tap on the book-name search option: it sets the shared block's search type to name
 * search, checks the name radio image and unchecks the all and author images.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class NameClassClickListener implements View.OnClickListener {

    final SearchBlockView searchBlock;

    NameClassClickListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public void onClick(View v) {
        // Name class
        searchBlock.searchType = SearchBlockView.SEARCHTYPE_BOOKNAME;

        searchBlock.allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
        searchBlock.nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
        searchBlock.authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
    }
}
