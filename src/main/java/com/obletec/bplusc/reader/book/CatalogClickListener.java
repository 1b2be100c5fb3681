package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * The catalog button of the tools bar: reports its tag (CHAPTERANDBOOKMARK) to the bar's
 * listener, which opens the chapter and bookmark list.
 */
class CatalogClickListener implements View.OnClickListener {
    final ReaderToolsBar bar;

    CatalogClickListener(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View view) {
        if (bar.toolbarListener != null) {
            bar.toolbarListener.onItemClickChecked((ReaderButton) view.getTag(), false);
        }
    }
}
