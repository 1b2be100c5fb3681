/*
 * Reports the "recommendMsgClick" result as what 101 with only the code in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class RecommendMsgClickPresenter extends AbsPresenter {
    /**
     * Holds a fixed name; the request itself is named by getRequestName, not by this field.
     */
    private final String presenterName  = "recommendMsgClickPresenter";
    
    public RecommendMsgClickPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 101;
        // Integer.valueOf unboxes the parsed code; obj stays null, and non-numeric text throws
        // NumberFormatException.
        msg.arg1 = Integer.valueOf(resultCode);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "recommendMsgClick";
    }

}
