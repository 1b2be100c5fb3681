/*
 * Sends deleteFavorite and posts message 83 with the result code as arg1 and the parsed cached
 * response as obj, skipping the post after release or for a null code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 删除收藏夹项 Presenter
 * 
 */
public class DeleteFavoritePresenter extends AbsPresenter {
    public DeleteFavoritePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            // The document is read from the cache file of the request kept by the last send.
            msg.obj = loadCachedDoc();
            msg.what = 83;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getRequestName() {
        return "deleteFavorite";
    }
}
