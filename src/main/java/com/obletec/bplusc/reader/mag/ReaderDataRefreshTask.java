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
        // Both target fields are assigned before restoreLayout runs.
        reader.targetChapterId = reader.chapterContent.getNextChapterId();
        reader.targetChapterName = reader.chapterContent.getNextChapterName();
        reader.restoreLayout();
    }
}
