/*
 * Receives broadcasts from the Gexin push SDK and from the app itself. Push payloads are logged
 * and queued on PushManager, and a new client id is stored in ReaderPreferences. Client id
 * changes, connectivity changes and logins all lead to saveAoiToken, which starts sendSaveAoiToken
 * only while the stored success flag is false; the flag is reset whenever the client id or the
 * user changes, to force one more send.
 */
package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.LocalLogUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;

public class GexinSdkMsgReceiver extends BroadcastReceiver {
    private final String payloadKey = "payload";
    private final String clientIdKey = "clientid";
    private final String tag = "GexinSdkMsgReceiver";

    /**
     * Sends only when logged in, no earlier send has succeeded, and both the stored client id and
     * user id are non-empty; otherwise it only logs the state.
     */
    private void saveAoiToken(Context context) {
        boolean isSendSaveAoiTokenSuccessed = ReaderPreferences.isSendSaveAoiTokenSuccessed();
        String uid = ReaderPreferences.getUserId();
        String cid = ReaderPreferences.getGexinCid();
        AppLogger.info("GexinSdkMsgReceiver", "sendSaveAoiToken");
        AppLogger.info("GexinSdkMsgReceiver", "AUTHENTICATE " + LoginModel.isLoggedIn());
        AppLogger.info("GexinSdkMsgReceiver", "UID " + uid);
        AppLogger.info("GexinSdkMsgReceiver", "CID  " + cid);
        AppLogger.info("GexinSdkMsgReceiver", "saveStatus " + isSendSaveAoiTokenSuccessed);
        if (LoginModel.isLoggedIn() && !isSendSaveAoiTokenSuccessed && !StringUtils.isEmpty(cid) && !StringUtils.isEmpty(uid)) {
            AppLogger.info("GexinSdkMsgReceiver", "sendSaveAoiToken true");
            PushManager.getInstance(context).startQueue();
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        byte[] payload;
        // Initialised first because every branch below reads or writes preferences.
        ReaderPreferences.init(ctx);
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, so broadcasts that carry extras but no action
        // reach the action == 0 branch; with no extras at all, action stays -1 and nothing
        // happens.
        int action = -1;
        if (bundle != null) {
            action = bundle.getInt("action");
        }
        switch (action) {
            case 10001:
                payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset, then logged, appended to a local
                    // log file and queued for later handling.
                    String msg = new String(payload);
                    AppLogger.info("GexinSdkMsgReceiver", "payload = " + msg);
                    LocalLogUtils.writeLogFile("GeXin_Record", msg, false);
                    PushManager.getInstance(ctx).enqueue(msg);
                }
                break;
            case 10002:
                String clientId = bundle.getString("clientid");
                if (!StringUtils.isEmpty(clientId)) {
                    AppLogger.info("GexinSdkMsgReceiver", "clientId = " + clientId);
                    AppLogger.info("GexinSdkMsgReceiver", "GET_CLIENTID ");
                    // A changed client id resets the success flag and commits it, so saveAoiToken
                    // sends the new id.
                    if (!clientId.equals(ReaderPreferences.getGexinCid())) {
                        AppLogger.info("GexinSdkMsgReceiver", "GET_CLIENTID CID CHANGED");
                        ReaderPreferences.setGexinCid(clientId);
                        ReaderPreferences.setSendSaveAoiTokenSuccessed(false);
                        ReaderPreferences.commit();
                    }
                    saveAoiToken(ctx);
                    break;
                }
                // An empty client id returns here; a non-empty one breaks, and the action == 0
                // check below is then false anyway.
                return;
            default:
                break;
        }
        if (action == 0) {
            String receiveAction = intent.getAction();
            if (receiveAction.equals("android.net.conn.CONNECTIVITY_CHANGEcom.beldetix.client")) {
                AppLogger.info("GexinSdkMsgReceiver", "ACTION_CONNECTIVITY_CHANGE");
                saveAoiToken(ctx);
            } else if (receiveAction.equals("AUTHENTICATE_SUCCESScom.beldetix.client")) {
                AppLogger.info("GexinSdkMsgReceiver", "AUTHENTICATE_SUCCESS");
                // A change of user resets the flag, so the client id is sent again for the new
                // user.
                if (intent.getBooleanExtra("isChangeUser", false)) {
                    AppLogger.info("GexinSdkMsgReceiver", "AUTHENTICATE_SUCCESS UID CHANGED");
                    ReaderPreferences.setSendSaveAoiTokenSuccessed(false);
                    ReaderPreferences.commit();
                }
                saveAoiToken(ctx);
            } else if (receiveAction.equals("android.intent.action.TIMEZONE_CHANGED")) {
            }
        }
    }
}
