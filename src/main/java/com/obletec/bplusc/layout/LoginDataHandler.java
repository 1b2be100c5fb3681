/*
 * Handles the reply to a login-time configuration request. For message 17 with arg1 0, it parses
 * the ResponseData into a key-value table and saves the downloadCodeRate value as the listen-book
 * download quality preference.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.login.LoginDataStore;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.logging.AppLogger;

import java.util.Hashtable;

/**
 * 登录取得数据后消息处理
 */
class LoginDataHandler extends Handler {
    final LoginActivity loginActivity;

    LoginDataHandler(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        AppLogger.info("LoginActivity", "send request call back already");

        switch (msg.what) {
            case 17:
                // arg1 0 is the only result acted on; any other arg1 leaves the preference
                // unchanged.
                if (msg.arg1 == 0) {
                    // 获取服务器返回的所有的参数
                    Hashtable<String, Object> configItemTable = new Hashtable<String, Object>();
                    // The empty table created on the line above is replaced by the one parseConfig
                    // returns.
                    configItemTable = LoginDataStore.getInstance()
                            .parseConfig((ResponseData) msg.obj);
                    // 获取服务器返回的下载质量参数
                    String downloadCodeRate = (String) configItemTable.get("downloadCodeRate");
                    // A missing key leaves the stored quality as it was.
                    if (null != downloadCodeRate) {
                        int downCodeRate;
                        // A non-numeric value such as "high" makes parseInt throw; the stack trace
                        // is printed and the preference is not written.
                        try {
                            downCodeRate = Integer.parseInt(downloadCodeRate);
                            ReaderPreferences.setListenbookDownloadQuility(downCodeRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
