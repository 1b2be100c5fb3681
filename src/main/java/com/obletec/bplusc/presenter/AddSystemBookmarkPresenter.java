/*
 * Handles the "addSystemBookmark" result by code. Code 7071 opens a session error dialog whose
 * login callback later resumes or pauses this presenter, and any other non-zero code pauses it at
 * once. Every call that passes the guard then posts what 5 with the code and loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.SessionErrorDialog;

public class AddSystemBookmarkPresenter extends AbsPresenter {

    public AddSystemBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.valueOf(resultCode);
        if (msg.arg1 == 7071) {
            // A new dialog is shown only when dismissStaleDialogs returns false.
            if (!SessionErrorDialog.dismissStaleDialogs(context)) {
                new SessionErrorDialog(context)
                        .handleSessionError(true, String.valueOf(msg.arg1),
                                new AddSystemBookmarkLoginListener(this));
            }
        } else if ((msg.arg1 != 0)) {
            // Code 0 skips both branches, so the presenter is neither paused nor sent to login.
            pause();
        }
        msg.obj = loadCachedDoc();
        msg.what = 5;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "addSystemBookmark";
    }

}
