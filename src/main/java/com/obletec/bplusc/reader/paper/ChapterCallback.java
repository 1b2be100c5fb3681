package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.reader.book.ChapterProvider;
import com.obletec.bplusc.reader.content.PageEntry;

/**
 * Reading aloud in the newspaper reader takes its text from the shown article (set on the content
 * manager), so there is no further chapter to hand over; when reading has passed the article's
 * end, the reader turns to the next page.
 */
class ChapterCallback implements ChapterProvider {
    final MnPaperReader reader;

    ChapterCallback(MnPaperReader reader) {
        this.reader = reader;
    }

    @Override
    public PageEntry getNextChapter() {
        return null;
    }

    @Override
    public void onChapterSwitched() {
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reader.onNextPage();
            }
        });
    }
}
