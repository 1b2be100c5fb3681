package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.model.ChapterItem;

/**
 * The download button of a chapter row (its tag is the row's position): once the user is logged
 * in, the chapter is downloaded.
 */
class ChapterDownloadClickListener implements View.OnClickListener {
    final ChapterListBlock owner;

    ChapterDownloadClickListener(ChapterListBlock block) {
        owner = block;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        ChapterItem item = (ChapterItem) owner.chapters.get(position);
        // stored first: the download after login reads the block's chapter
        owner.chapterId = item.getChapterId();
        owner.chapterName = item.getChapterName();
        LoginHelper.checkLogin(owner.context, owner.loginCallback);
    }
}
