/*
 * Reports the "unbindPayMsisdn" result as what 87, with loadCachedDoc() in obj and the code in
 * arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UnbindPayMsisdnPresenter extends AbsPresenter {

    public UnbindPayMsisdnPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.obj = loadCachedDoc();
        msg.what = 87;
        // Integer.valueOf parses and unboxes the code, so "0" becomes 0; non-numeric text throws
        // NumberFormatException.
        msg.arg1 = Integer.valueOf(resultCode);

        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "unbindPayMsisdn";
    }

}
