/*
 * Hides the reader's tools bar first, then opens the comment page; the share and detail items take
 * the same two steps.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * The "more" panel's comment item.
 */
class CommentClickListener implements View.OnClickListener {
    final ComicReader reader;

    CommentClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.toolsBar.hide();
        reader.openCommentPage();
    }
}
