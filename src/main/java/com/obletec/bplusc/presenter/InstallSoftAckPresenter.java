/*
 * Forwards the "installSoftAck" result code to the handler as arg1 of a new Message whose what
 * stays 0. The code is logged through AppLogger.error under the "devuser" tag first.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;

/**
 * 软件安装ACK请求Presenter类
 * 
 */
public class InstallSoftAckPresenter extends AbsPresenter {
    private static final String TAG = "InstallSoftAckPresenter";

    public InstallSoftAckPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        AppLogger.error("devuser", TAG + "'s resultCode is " + resultCode);
        // Requires a non-null handler and a numeric resultCode, since neither is checked before
        // use here.
        Message msg = new Message();
        msg.arg1 = Integer.valueOf(resultCode);
        handler.sendMessage(msg);
    }

    @Override
    public String getRequestName() {
        return "installSoftAck";
    }

}
