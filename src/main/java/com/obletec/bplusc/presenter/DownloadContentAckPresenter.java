/*
 * Sends downloadContentAck and, after logging the result code, posts a message whose arg1 is that
 * code and whose what stays 0.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;

public class DownloadContentAckPresenter extends AbsPresenter {

    public DownloadContentAckPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {

        AppLogger.error("jdoe", "DownloadContentAckPresenter's resultCode is " + resultCode);
        Message msg = new Message();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code before
        // anything is posted.
        msg.arg1 = Integer.valueOf(resultCode);
        handler.sendMessage(msg);
    }

    @Override
    public String getRequestName() {
        return "downloadContentAck";
    }
}
