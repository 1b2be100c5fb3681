/*
 * Handles a tap on the author search option: it sets the shared block's search type to author
 * search and leaves the author radio image as the only checked one.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * bindClickListeners attaches one instance to the author row's layout, image and text, so a tap on
 * any of the three lands here.
 */
class AuthorClassClickListener implements View.OnClickListener {

    final SearchBlockView searchBlock;

    AuthorClassClickListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public void onClick(View v) {
        // Author class
        searchBlock.searchType = SearchBlockView.SEARCHTYPE_AUTHOR;
        // All class
        searchBlock.allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
        // Name class
        searchBlock.nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
        // Author class
        searchBlock.authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
    }
}
