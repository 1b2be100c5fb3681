/*
 * Reports the "adapterTerminalMediaCapacity" result to the UI handler. onResult puts the parsed
 * result code in arg1 and loadCachedDoc() in obj, then posts the message as what 106.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AdapterTerminalMediaCapacityPresenter extends AbsPresenter {

    public AdapterTerminalMediaCapacityPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        // A code such as "0" becomes arg1 0; non-numeric text makes parseInt throw
        // NumberFormatException.
        msg.arg1 = Integer.parseInt(resultCode);
        msg.obj = loadCachedDoc();
        msg.what = 106;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "adapterTerminalMediaCapacity";
    }

}
