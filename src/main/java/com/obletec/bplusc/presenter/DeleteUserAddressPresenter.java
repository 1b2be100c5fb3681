/*
 * Sends deleteUserAddress and posts message 50 with only the result code in arg1; no cached
 * response is loaded, and nothing is posted after release or for a null code.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 
 *删除用户地址Presenter
 * 
 */
public class DeleteUserAddressPresenter extends AbsPresenter {

    public DeleteUserAddressPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle obj) {
        if (handler != null && resultCode != null) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(resultCode);
            msg.what = 50;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "deleteUserAddress";
    }

}
