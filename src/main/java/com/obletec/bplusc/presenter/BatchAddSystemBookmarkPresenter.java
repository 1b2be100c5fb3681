/*
 * Reports the "batchAddSystemBookmark" result as what 19 with only the code in arg1; obj and the
 * message data stay empty.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BatchAddSystemBookmarkPresenter extends AbsPresenter {

    public BatchAddSystemBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 19;
        // Integer.valueOf unboxes the parsed code, so "0" yields arg1 0 and non-numeric text
        // throws NumberFormatException.
        msg.arg1 = Integer.valueOf(resultCode);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "batchAddSystemBookmark";
    }

}
