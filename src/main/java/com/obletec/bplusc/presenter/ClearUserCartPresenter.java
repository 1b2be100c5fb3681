/*
 * Reports the "clearUserCart" result as what 55 with only the parsed code in arg1; no document is
 * attached.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ClearUserCartPresenter extends AbsPresenter {

    public ClearUserCartPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // A missing handler or code ends the call without posting anything.
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.what = 55;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "clearUserCart";
    }

}
