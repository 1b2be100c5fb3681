/*
 * Listens for two broadcasts for LoginActivity. The WLAN rapid-login action shows progress and
 * starts a user/password login whose result goes to loginHandler. The skin-switch action reloads
 * the UI resources.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.login.LoginModel;

/**
 * 皮肤切换监听
 */
class LoginWlanReceiver extends BroadcastReceiver {
    final LoginActivity loginActivity;

    LoginWlanReceiver(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action
                .equals("com.beldetix.client.WLANRAPIDLOGIN.LOADING")) {
            loginActivity.showLoginProgress();
            LoginModel.getInstance(loginActivity).userPasswordLogin(true,
                    loginActivity.loginHandler);
        }

        // The two checks are separate ifs, but one action string can match at most one of them.
        if(action.equals("SKIN_SWITCH_BROADCASTcom.beldetix.client")) {
            loginActivity.updateUIResource();
        }
    }
}
