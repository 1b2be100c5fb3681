/*
 * Reports the "checkUserAuth" result as what 43, with the parsed code in arg1 and loadCachedDoc()
 * in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CheckUserAuthPresenter extends AbsPresenter {

    public CheckUserAuthPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        // parseInt still throws on a non-numeric code, because the null guard only rules out a
        // missing code.
        msg.arg1 = Integer.parseInt(resultCode);
        msg.obj = loadCachedDoc();
        msg.what = 43;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "checkUserAuth";
    }

}
