package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.model.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hands the server's answers to the login's requests back to the login model: 16 the
 * authentication (obj the answer's file), 18 the token, 29 the text-message switch, 1 the login
 * picture; 17 (user details) and 19 (bookmarks added) are only logged.
 */
class LoginResultHandler extends Handler {

    private static final String TAG = "LoginResultHandler";

    final LoginModel model;

    LoginResultHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        String code = String.valueOf(msg.arg1);
        switch (msg.what) {
            case 16:
                model.handleAuthenticateResult(code, msg.obj instanceof String ? readFile((String) msg.obj) : null);
                break;
            case 18:
                model.handleGetToken(code, msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
                break;
            case 29:
                model.handleSmsSwitch(code, msg.obj instanceof ResponseData ? (ResponseData) msg.obj : null);
                break;
            case 1:
                model.renameLoginImage();
                break;
            default:
                AppLogger.info(TAG, "answer " + msg.what + " result " + code);
                break;
        }
    }

    /** The text of the answer file, or null when it can't be read. */
    private static String readFile(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            AppLogger.error(TAG, "cannot read " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLogger.error(TAG, "close: " + e);
                }
            }
        }
    }
}
