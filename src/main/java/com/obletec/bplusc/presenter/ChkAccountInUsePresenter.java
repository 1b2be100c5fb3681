/*
 * Reports the "chkAccountInUse" result by putting only the parsed code in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ChkAccountInUsePresenter extends AbsPresenter {

    public ChkAccountInUsePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        // what is not set, so the message arrives with what 0 and a null obj.
        msg.arg1 = Integer.valueOf(resultCode);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "chkAccountInUse";
    }
}
