package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Targets the next chapter, then rebuilds the layout.
 */
class ReaderDataRefreshTask extends LoginCallback2 {
    final MagazineReader reader;

    ReaderDataRefreshTask(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        // The reader switches to that issue: its id and name are set before restoreLayout runs.
        reader.contentId = reader.chapterContent.getNextChapterId();
        reader.bookName = reader.chapterContent.getNextChapterName();
        reader.restoreLayout();
    }
}
