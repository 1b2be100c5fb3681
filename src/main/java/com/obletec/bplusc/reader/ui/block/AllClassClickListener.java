/*
 * Handles a tap on the all-category search option. It picks which roundup search type the shared
 * search block will send, then marks the all radio image checked and unchecks the name and author
 * images.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

class AllClassClickListener implements View.OnClickListener {

    final SearchBlockView searchBlock;

    AllClassClickListener(SearchBlockView searchBlock) {
        this.searchBlock = searchBlock;
    }

    @Override
    public void onClick(View v) {
        // Key type 47 on the block, or a stored search type of entitybook, selects the new
        // roundup; anything else selects the plain roundup. After doSearch has stored entitybook,
        // later taps pick the new roundup until that preference changes. getSearchType must not
        // return null here, because equals is called on its result.
        String keyType = ReaderPreferences.getSearchType();
        if ("47".equals(searchBlock.keyType)
                || keyType.equals("entitybook")) {
            searchBlock.searchType = SearchBlockView.SEARCHTYPE_NEW_ROUNDUP;
        } else {
            searchBlock.searchType = SearchBlockView.SEARCHTYPE_ROUNDUP;
        }
        searchBlock.allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
        searchBlock.nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
        searchBlock.authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
    }
}
