/*
 * Hides the tools bar first, then opens the share page, taking the same two steps as the comment
 * item.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * The "more" panel's share item.
 */
class ShareClickListener implements View.OnClickListener {
    final ComicReader reader;

    ShareClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.toolsBar.hide();
        reader.openSharePage();
    }
}
