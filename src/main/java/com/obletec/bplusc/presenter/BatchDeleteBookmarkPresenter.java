/*
 * Reports the "batchDeleteBookmark" result as what 97 with only the code in arg1, attaching no
 * document.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BatchDeleteBookmarkPresenter extends AbsPresenter {
    public BatchDeleteBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // A missing handler or code drops the result silently; otherwise a code such as "2016"
        // arrives as arg1 2016.
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 97;
        msg.arg1 = Integer.valueOf(resultCode);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "batchDeleteBookmark";
    }

}
