package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The closing page's button: the new account logs in at once (the login screen runs the login
 * when it hears WLANRAPIDLOGIN.LOADING) and the page closes.
 */
class PresenterHandler implements View.OnClickListener {
    final WLanRegisterEnd page;

    PresenterHandler(WLanRegisterEnd page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        String account = WLanRegister.encodedUserName;
        if (account != null) {
            try {
                account = URLDecoder.decode(account, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // keep the encoded name
            }
            LoginModel.getInstance(page).setCredentials(account, WLanRegister.rawPassword);
            ReaderPreferences.setEptAccountNumber(account);
            ReaderPreferences.commit();
            page.sendBroadcast(new Intent("com.beldetix.client.WLANRAPIDLOGIN.LOADING"));
        }
        page.finish();
    }
}
