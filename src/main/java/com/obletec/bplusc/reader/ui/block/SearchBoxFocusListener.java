/*
 * On click, focuses the search block's keyword field and asks the input method manager to hide the
 * soft keyboard through both the window-token and the input-method-token calls. It then runs
 * doSearch with that field, so the keyboard is asked to close before the search starts.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchBoxFocusListener implements View.OnClickListener
{
    final SearchBlockView searchView;
    
    SearchBoxFocusListener(SearchBlockView searchBlock)
    {
        this.searchView = searchBlock;
    }

    @Override
    public void onClick(View v)
    {
        searchView.keyWordEdit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)searchView.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchView.keyWordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager.hideSoftInputFromInputMethod(searchView.keyWordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        searchView.doSearch(searchView.keyWordEdit);
    }
}
