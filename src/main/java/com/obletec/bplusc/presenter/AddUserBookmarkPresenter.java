/*
 * Reports the "addUserBookmark" result as what 4, with loadCachedDoc() in obj and the code in
 * arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AddUserBookmarkPresenter extends AbsPresenter {
    public AddUserBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {

        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.obj = loadCachedDoc();
        msg.what = 4;
        // Integer.valueOf parses the code and unboxes it, so "0" gives 0; text that is not a
        // number throws NumberFormatException.
        msg.arg1 = Integer.valueOf(resultCode);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "addUserBookmark";
    }

}
