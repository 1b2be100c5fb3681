/*
 * Reports the "shareContentWibo" result code to the handler with what = 64 and the code in arg1.
 * No response document is loaded or attached.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 分享至微博平台Presenter类
 * 
 */
public class ShareContentWiboPresenter extends AbsPresenter {

    public ShareContentWiboPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle bundle) {
        // A null handler or code means no message; a non-numeric code throws from parseInt.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.what = 64;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "shareContentWibo";
    }

}
