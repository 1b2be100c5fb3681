/*
 * Reports the "syncCloudBookShelf" result as what 103, with the code in arg1, loadCachedDoc() in
 * obj and the args bundle as message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SyncCloudBookShelfPresenter extends AbsPresenter {
    public SyncCloudBookShelfPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = Integer.valueOf(resultCode);
        msg.what = 103;
        msg.obj = loadCachedDoc();
        // The handler can read the result extras through getData() alongside the document.
        msg.setData(args);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "syncCloudBookShelf";
    }
}
