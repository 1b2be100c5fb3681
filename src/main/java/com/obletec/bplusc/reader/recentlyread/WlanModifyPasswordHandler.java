/*
 * Handles the reply to a password change for WlanModifyPassword, reading msg.arg1 as the status
 * code. A cancelled request only hides loading, and -1 or 7071 opens the session error dialog.
 * Other non-zero codes report failure. Status 0 saves the new password if remembering is on and
 * closes the screen.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

/**
 * Wlan修改密码本地消息处理器<br>
 */
class WlanModifyPasswordHandler extends Handler {
    final WlanModifyPassword activity;

    /**
     * 构造<br>
     */
    WlanModifyPasswordHandler(WlanModifyPassword activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        String statusCode = String.valueOf(msg.arg1);

        if (activity.cancelled) {
            activity.hideLoading();

        } else if (statusCode == null) {
            activity.hideLoading();

        } else if ((statusCode != null) && (statusCode.equalsIgnoreCase("-1") || statusCode.equalsIgnoreCase("7071"))) {
            activity.hideLoading();
            if (!SessionErrorDialog.dismissStaleDialogs(activity)) {
                SessionErrorDialog dialog = new SessionErrorDialog(activity);
                dialog.handleSessionError(true, statusCode, new WlanResendRequestCallback(this));
            }

        } else {
            if (!statusCode.equals("0")) {
                activity.hideLoading();

                // The failure runnable is queued on activity.handler rather than run inline, and
                // code 7074 gets the wrong-old-password message instead of the general failure
                // one.
                activity.handler.post(new WlanModifyFailedRunnable(this));

                if (statusCode.equalsIgnoreCase("7074")) {
                    Toast.makeText(activity, R.string.wlan_error_message_7074_wrong_old_password,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.personal_modify_password_failed, Toast.LENGTH_LONG).show();
                }

            } else {
                // On success the loading state is left as it is and the activity finishes; the
                // stored password changes only when remember password is on.
                if (ReaderPreferences.isRememberPassword()) {
                    ReaderPreferences.setEptPassword(activity.newPassword);
                    ReaderPreferences.commit();
                }

                Toast.makeText(activity, R.string.personal_modify_password_success, Toast.LENGTH_LONG).show();

                activity.finish();
            }
        }
    }
}
