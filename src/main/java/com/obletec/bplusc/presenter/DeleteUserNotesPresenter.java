/*
 * Sends deleteUserNotes and posts message 90 with the result code in arg1 and the parsed cached
 * response in obj, skipping the post after release or for a null code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 删除用户笔记 请求 Presenter
 * 
 */
public class DeleteUserNotesPresenter extends AbsPresenter {
    public DeleteUserNotesPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getRequestName() {
        return "deleteUserNotes";
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            // parseInt throws on a non-numeric code before anything is posted.
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 90;
            handler.sendMessage(msg);
        }
    }
}
