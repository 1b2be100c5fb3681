/*
 * Relays the "modifyUserInfo" result code to the handler in arg1 of a new Message whose what stays
 * 0. It returns early when the handler or the code is null.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.StringUtils;

public class ModifyUserInfoPresenter extends AbsPresenter {

    public ModifyUserInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle bundle) {
        if (null == handler || null == resultCode)
            return;
        Message msg = new Message();
        // Converts with StringUtils.toInt, unlike the Integer.valueOf or parseInt calls in the
        // sibling presenters.
        msg.arg1 = StringUtils.toInt(resultCode);
        handler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "modifyUserInfo";
    }

}
