/*
 * Reports the "addUserAddress" result as a what 46 message that holds only the parsed code in
 * arg1, leaving obj null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AddUserAddressPresenter extends AbsPresenter {

    public AddUserAddressPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // A missing handler or code drops the result without posting; a non-numeric code throws
        // NumberFormatException.
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.what = 46;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "addUserAddress";
    }

}
