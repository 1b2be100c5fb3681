/*
 * Sends the "getReloadChapterInfo" reply to the handler as what = 13, with the parsed code in arg1
 * and loadCachedDoc() in obj for every result code. It shares its request name and what value with
 * ChapterInfoLoadPresenter but hands over the document unparsed.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;


public class ReloadChapterInfoPresenter extends AbsPresenter {

    public ReloadChapterInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.obj = loadCachedDoc();
            msg.what = 13;
            msg.arg1 = Integer.valueOf(resultCode);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getReloadChapterInfo";
    }
}
