package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After login, downloads the chapter the block holds.
 */
class ChapterLoginCallback extends LoginCallback2 {
    final ChapterListBlock owner;

    ChapterLoginCallback(ChapterListBlock block) {
        owner = block;
    }

    @Override
    public void execute() {
        owner.reloadChapter();
    }
}
