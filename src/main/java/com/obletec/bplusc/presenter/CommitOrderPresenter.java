/*
 * Reports the "commitOrder" result as what 53 with only the parsed code in arg1, leaving obj null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CommitOrderPresenter extends AbsPresenter {

    public CommitOrderPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        // A code such as "0" becomes arg1 0; non-numeric text makes parseInt throw
        // NumberFormatException.
        msg.arg1 = Integer.parseInt(resultCode);
        msg.what = 53;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "commitOrder";
    }

}
