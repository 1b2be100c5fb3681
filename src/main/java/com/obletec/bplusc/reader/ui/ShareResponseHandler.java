package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.logging.ErrorMessages;
import com.beldetix.client.R;

/**
 * Handles the reply to a share (what 64, arg1 the result code): success closes the screen, an
 * expired session asks to log in again, anything else is shown.
 */
class ShareResponseHandler extends Handler {
	final ShareWeiboActivity activity;

	ShareResponseHandler(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		if (message.what != 64) {
			return;
		}
		activity.hideProgress();
		String resultCode = String.valueOf(message.arg1);
		if ("0".equals(resultCode)) {
			Toast.makeText(activity, R.string.sharewibo_success, Toast.LENGTH_SHORT).show();
			activity.finish();
		} else if ("-1".equals(resultCode) || "7071".equals(resultCode)) {
			if (!SessionErrorDialog.dismissStaleDialogs(activity)) {
				new SessionErrorDialog(activity).handleSessionError(true, resultCode, new LoginCallback() {
					public void resendRequest(boolean loggedIn) {
						// after logging in again the share is sent again
						if (loggedIn) {
							activity.submitShare();
						}
					}
				});
			}
		} else {
			Toast.makeText(activity, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
		}
	}
}
