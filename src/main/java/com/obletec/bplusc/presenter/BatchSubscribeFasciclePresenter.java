/*
 * Reports the "batchSubscribeFascicle" result as what 82, with the code in arg1 and the incoming
 * args bundle attached as message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BatchSubscribeFasciclePresenter extends AbsPresenter {

    public BatchSubscribeFasciclePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {

        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        // The handler reads the result extras through getData(); obj is left null.
        msg.setData(args);
        msg.arg1 = Integer.valueOf(resultCode);
        msg.what = 82;
        mHandler.sendMessage(msg);
    }

    @Override
    public String getRequestName() {
        return "batchSubscribeFascicle";
    }

}
