/*
 * Reports the "updateUserNote" result as what 88, with the parsed code in arg1 and loadCachedDoc()
 * in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class UpdateUserNotePresenter extends AbsPresenter {

    public UpdateUserNotePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // A null handler or code ends the call before any document is loaded or any message is
        // posted.
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.obj = loadCachedDoc();
        msg.what = 88;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "updateUserNote";
    }

}
