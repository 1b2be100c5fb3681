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
        // Both target fields are assigned before restoreLayout runs.
        reader.targetChapterId = reader.chapterContent.getPrevChapterId();
        reader.targetChapterName = reader.chapterContent.getPrevChapterName();
        reader.restoreLayout();
    }
}
