/*
 * Sends the result of the "getSMSVerifyCode" request to the handler as what = 33, with the parsed
 * code in arg1 and nothing in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 短信验证码请求Presenter类
 * 
 */
public class SmsVerifyCodePresenter extends AbsPresenter {
    public SmsVerifyCodePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // Parsing comes after the null check, so only a non-numeric code can throw here.
            msg.arg1 = Integer.valueOf(resultCode);
            msg.what = 33;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "getSMSVerifyCode";
    }

}
