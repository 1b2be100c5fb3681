package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * The download button of a latest-chapter block: once logged in the chapter is downloaded;
 * offline no login is possible, and the user is told so.
 */
class ChapterButtonClickListener implements View.OnClickListener {
    final ChapterListBlock2 owner;

    ChapterButtonClickListener(ChapterListBlock2 block) {
        owner = block;
    }

    @Override
    public void onClick(View view) {
        if (owner.isOfflineMode()) {
            owner.loginFailCallback.execute();
        } else {
            LoginHelper.checkLogin(owner.context, owner.loginSuccessCallback);
        }
    }
}
