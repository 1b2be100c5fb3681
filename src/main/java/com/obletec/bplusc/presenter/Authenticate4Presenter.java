/*
 * Reports the "authenticate4" outcome to the handler as a message with what = 16 and the parsed
 * result code in arg1. Its obj holds the getCacheFilePath() string rather than a loaded document.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 登录验证请求Presenter类
 * 
 */
public class Authenticate4Presenter extends AbsPresenter {
    public Authenticate4Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.what = 16;
            // A non-numeric code makes Integer.valueOf throw NumberFormatException before the
            // message is sent.
            msg.arg1 = Integer.valueOf(resultCode);
            msg.obj = getCacheFilePath();
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "authenticate4";
    }

}
