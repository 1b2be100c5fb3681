/*
 * Reports the "getUserAddressInfo" result as what 47, with the parsed code in arg1 and
 * loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GetUserAddressInfoPresenter extends AbsPresenter {

    public GetUserAddressInfoPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {

        // Nothing is posted if the handler or the code is missing, so the handler gets no message
        // in that case.
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.obj = loadCachedDoc();
        msg.what = 47;

        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "getUserAddressInfo";
    }

}
