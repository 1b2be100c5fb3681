package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.ChapterProvider;
import com.obletec.bplusc.reader.content.PageEntry;

/**
 * Feeds reading aloud: the page after the one being read, and turns the shown page when reading
 * moves on to it.
 */
class LocalBookChapterListener implements ChapterProvider {
    final LocalBookReader reader;

    LocalBookChapterListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public PageEntry getNextChapter() {
        if (reader.chapterLoader == null) {
            return null;
        }
        PageEntry page = reader.ttsTextProvider != null && reader.ttsTextProvider.chapter != null
                ? reader.ttsTextProvider.chapter : reader.currentChapter;
        return reader.chapterLoader.nextPageAfter(reader.chapterLoader.currentChapter, page);
    }

    @Override
    public void onChapterSwitched() {
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reader.nextPage();
            }
        });
    }
}
