/*
 * After login, execute hands straight to the activity's addUserBookmark and does nothing else
 * itself.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * 登录后在当前播放位置添加书签。
 */
class BookmarkLoginTask extends LoginCallback2 {
    final ListeningBookActivity activity;

    BookmarkLoginTask(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.addUserBookmark();
    }
}
