/*
 * Watches the search box's edits and sets the clear button's visibility from the length of the
 * text.
 */
package com.obletec.bplusc.reader.ui.block;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the search box's clear button only while the box holds text.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchBlockView view;

    SearchTextWatcher(SearchBlockView view) {
        this.view = view;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // The button may not exist yet; when it does, a length of 0 (an emptied box) hides it and
        // any length above 0 shows it.
        if (view.clearButton != null) {
            view.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
