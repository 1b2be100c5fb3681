package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Targets the previous chapter, then rebuilds the layout.
 */
class ReaderDataLoadTask extends LoginCallback2 {
    final MagazineReader reader;

    ReaderDataLoadTask(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() {
        // The reader switches to that issue: its id and name are set before restoreLayout runs.
        reader.contentId = reader.chapterContent.getPrevChapterId();
        reader.bookName = reader.chapterContent.getPrevChapterName();
        reader.restoreLayout();
    }
}
