package com.obletec.bplusc.reader.ui.block;

import android.view.View;

/**
 * A tap on a hot word searches for it: an author by author, anything else by book name.
 */
class HotWordClickListener implements View.OnClickListener {

    final HotSearchBlock block;

    final int position;

    HotWordClickListener(HotSearchBlock block, int position) {
        this.block = block;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String word = block.hotWordAt(position);
        if (word == null || word.length() == 0 || block.searchView == null) {
            return;
        }
        block.searchView.searchType = block.searchMode == 1 ? SearchBlockView.SEARCHTYPE_AUTHOR
                : SearchBlockView.SEARCHTYPE_BOOKNAME;
        block.searchView.setKeyword(word);
        block.searchView.search();
    }
}
