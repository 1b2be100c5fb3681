package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After login, downloads the chapter of the latest-chapter block.
 */
class ChapterLoginSuccessCallback extends LoginCallback2 {
    final ChapterListBlock2 owner;

    ChapterLoginSuccessCallback(ChapterListBlock2 block) {
        owner = block;
    }

    @Override
    public void execute() {
        owner.onDownloadClicked();
    }
}
