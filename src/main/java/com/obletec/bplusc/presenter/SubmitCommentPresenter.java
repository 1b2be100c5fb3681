/*
 * Posts the "submitComment" outcome to the handler with what = 72, the code parsed by
 * Integer.parseInt in arg1 and loadCachedDoc() in obj regardless of the code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 提交评论至服务器请求Presenter类
 * 
 */
public class SubmitCommentPresenter extends AbsPresenter {
    public SubmitCommentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle params) {
        // A null handler or code leaves the reply unreported.
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.obj = loadCachedDoc();
            msg.what = 72;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "submitComment";
    }
}
