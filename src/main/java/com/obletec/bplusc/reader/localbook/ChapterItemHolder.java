package com.obletec.bplusc.reader.localbook;

import android.widget.TextView;

/**
 * View holder to avoid find view multiple times
 *
 */
class ChapterItemHolder {
    final LocalBookChapterListBlock block;

    /**
     * Both views are filled in by ChapterListAdapter.getView when a row is inflated.
     */
    TextView titleView;

    TextView timeView;

    ChapterItemHolder(LocalBookChapterListBlock localBookChapterListBlock) {
        block = localBookChapterListBlock;
    }
}
