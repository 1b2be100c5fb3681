package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * The "more" panel's menu item: opens the comic's detail page.
 */
class MoreClickListener implements View.OnClickListener {
    final ComicReader reader;

    MoreClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.toolsBar.hide();
        reader.openDetailPage();
    }
}
