/*
 * Passes each reply to NonMobileUserRetrievePassword.handleResponse, with arg1 as a string result
 * code and obj as the ResponseData, before the base Handler runs.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

class NonMobileRetrieveHandler extends Handler {
    final NonMobileUserRetrievePassword screen;

    NonMobileRetrieveHandler(NonMobileUserRetrievePassword password) {
        screen = password;
    }

    @Override
    public void handleMessage(Message msg) {
        screen.handleResponse(String.valueOf(msg.arg1), (ResponseData) msg.obj);
        super.handleMessage(msg);
    }
}
