/*
 * Posts the "submitMonthlyTicket" outcome as what = 15 with the parsed code in arg1.
 * loadCachedDoc() is attached only when the code is "0" or "7107"; all other codes arrive with a
 * null obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


/**
 * 提交月票请求Presenter类
 * 
 */
public class SubmitMonthlyTicketPresenter extends AbsPresenter {

    public SubmitMonthlyTicketPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.valueOf(resultCode);
            // These compare strings, not numbers, so "07107" parses to 7107 in arg1 but carries no
            // document.
            if (resultCode.equalsIgnoreCase("0") || resultCode.equalsIgnoreCase("7107")) {
                msg.obj = loadCachedDoc();
            }
            msg.what = 15;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "submitMonthlyTicket";
    }
}
