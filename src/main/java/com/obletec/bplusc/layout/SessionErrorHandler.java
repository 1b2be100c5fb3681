/*
 * Receives the result of a re-login started by SessionErrorDialog. It first hides and drops the
 * shared loading dialog and clears its flag. Then, by message code, it logs success and resends
 * the queued callbacks with true (1, 3), fails them and opens UpgradeDialog (2), or reports a
 * login failure and fails them (-2, 4, 5).
 */
package com.obletec.bplusc.layout;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.TrackManager;

class SessionErrorHandler extends Handler {
    final SessionErrorDialog owner;

    SessionErrorHandler(SessionErrorDialog dialog) {
        owner = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // This runs before the switch, so the loading state is cleared for every code, including
        // ignored ones.
        if (SessionErrorDialog.progressDialog != null
                && SessionErrorDialog.progressDialog.isLoadingShown()) {
            SessionErrorDialog.progressDialog.hideLoading();
            SessionErrorDialog.progressDialog = null;
         }
        SessionErrorDialog.progressShowing = false;
        AppLogger.error("ErrorDialog", "SESSION_TIMEOUT 88");
        switch (msg.what) {
        case 1:
        case 3:
            owner.logEvent("login_sucess", "ls_login_sucess");
            // A success without a valid session also logs login_visitorLogin.
            if (!LoginModel.isSessionValid())
                owner.logEvent("login_visitorLogin", "");

            // Per-type success events are sent only when tracking is on. Type 5 is further split
            // by ReaderPreferences.getTpLoginType into 1 or 2, and any other value logs nothing.
            if (TrackManager.trackEnabled) {
                if (LoginModel.getInstance(SessionErrorDialog.appContext).getLoginType() == 1) {
                    owner.logEvent("rate_wapL_wapLogSu", "");
                } else if (LoginModel.getInstance(SessionErrorDialog.appContext).getLoginType() == 2) {
                    owner.logEvent("rate_mesDirL_mesDSu", "");
                } else if (LoginModel.getInstance(SessionErrorDialog.appContext).getLoginType() == 3) {
                    owner.logEvent("rate_usLog_usLoSuc", "");
                } else if (LoginModel.getInstance(SessionErrorDialog.appContext).getLoginType() == 5) {
                    int iTpLoginType = ReaderPreferences.getTpLoginType();
                    if (iTpLoginType == 1) {
                        owner.logEvent("rate_qqLog_qqLogSuc", "");
                    } else if (iTpLoginType == 2) {
                        owner.logEvent("rate_sinaL_sinaLogS", "");
                    }
                } else {
                    AppLogger.debug("ErrorDialog", "login sucess type");
                }
            }
            if (SessionErrorDialog.callbacks != null) {
                // true tells each callback to repeat its request now that the login has succeeded.
                SessionErrorDialog.resendCallbacks(true);
            }
            break;
        case 2:
            if (SessionErrorDialog.callbacks != null) {
                // The callbacks are failed before the upgrade screen opens.
                SessionErrorDialog.resendCallbacks(false);
            }
            Intent upgradeIntent = new Intent(SessionErrorDialog.appContext, UpgradeDialog.class);
            upgradeIntent.putExtra(UpgradeDialog.UPGRADE_STATE, 1);
            // FLAG_ACTIVITY_NEW_TASK is needed when the starting context is not an Activity.
            upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // appContext is null after its owner's release, and then no upgrade screen starts.
            if (SessionErrorDialog.appContext != null) {
                SessionErrorDialog.appContext.startActivity(upgradeIntent);
            }

            if (SessionErrorDialog.alertDialog != null && SessionErrorDialog.alertDialog.isShowing()) {
                SessionErrorDialog.alertDialog.dismiss();
            }
            break;
        case -2:
        case 4:
        case 5:
            // arg1 becomes the resultcode in the login-failed report.
            owner
            .reportLoginResult("login_failed",
                    "lg_login_failed", String
                    .valueOf(msg.arg1));
            if (SessionErrorDialog.callbacks != null) {
                SessionErrorDialog.resendCallbacks(false);
            }
            break;
        default:
            break;
        }
    }
}
