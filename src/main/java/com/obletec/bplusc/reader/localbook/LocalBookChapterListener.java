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
        PageEntry next = reader.chapterLoader.nextPageAfter(reader.chapterLoader.currentChapter, page);
        // At the end of a chapter the page being read is shown: once its text is spoken, the
        // reader turns from there into the next chapter and reads on (speakText).
        if (next == null && page != reader.currentChapter) {
            reader.pageDirty = true;
            reader.currentChapter = reader.chapterLoader.pageAt(page.index);
            reader.renderCurrentPage();
        }
        return next;
    }

    /**
     * Reading has moved on to the next page: the page shown turns toward the chapter's end, and
     * that render leaves the speech going (pageDirty).
     */
    @Override
    public void onChapterSwitched() {
        reader.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reader.pageDirty = true;
                reader.prevPage();
            }
        });
    }
}
