/*
 * Reports the result of the request named "saveAOIToken" as what 100 with only the code in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SaveAoiTokenPresenter extends AbsPresenter {

    public SaveAoiTokenPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {

        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        // No document is attached, so the handler gets the code alone, for example arg1 0 for "0".
        msg.what = 100;
        msg.arg1 = Integer.valueOf(resultCode);
        
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "saveAOIToken";
    }

}
