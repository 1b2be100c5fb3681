/*
 * Reports the "addUserNotes" result to the handler as what 89, with the parsed code in arg1 and
 * loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AddUserNotesPresenter extends AbsPresenter {

    public AddUserNotesPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // Without a handler or a code the method returns before any message is built.
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.obj = loadCachedDoc();
        msg.what = 89;
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "addUserNotes";
    }

}
