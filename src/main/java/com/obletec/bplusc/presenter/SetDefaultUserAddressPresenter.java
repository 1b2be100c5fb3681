/*
 * Reports the "setDefaultUserAddress" result as what 51 with only the parsed code in arg1; obj
 * stays null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SetDefaultUserAddressPresenter extends AbsPresenter {

    public SetDefaultUserAddressPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // Without a handler or a code the result is dropped; a non-numeric code throws
        // NumberFormatException.
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.what = 51;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "setDefaultUserAddress";
    }

}
