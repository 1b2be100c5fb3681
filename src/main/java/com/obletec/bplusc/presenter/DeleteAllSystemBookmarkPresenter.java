/*
 * Sends deleteAllSystemBookmark and, while the handler is set and a code arrives, posts message 39
 * with the code as arg1 and the parsed cached response as obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DeleteAllSystemBookmarkPresenter extends AbsPresenter {
    public DeleteAllSystemBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.obj = loadCachedDoc();
            msg.what = 39;
            // Integer.valueOf throws on a non-numeric code before anything is posted.
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "deleteAllSystemBookmark";
    }
}
