// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechUser: the user of the speech
// service and its licence. The licence and sign-in server is not rebuilt: no licence is ever
// granted and every login is refused, so the app's licence checks stay in force.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	/** Error code the service gives when no licence is held. */
	public static final int ERROR_NO_LICENCE = 11202;

	public enum Login_State {
		Unlogin, Logined
	}

	public enum ResourceType {
		SYNTH, RECOG
	}

	private static SpeechUser user;

	private Login_State loginState = Login_State.Unlogin;

	public static synchronized SpeechUser getUser() {
		if (user == null) {
			user = new SpeechUser();
		}
		return user;
	}

	/**
	 * Returns 0 when a licence for the resource is held, else the error code. The licence server
	 * always refuses.
	 */
	public int checkLicence(Context context, String appId, ResourceType type) {
		return ERROR_NO_LICENCE;
	}

	/**
	 * Asks the server to log in. It is refused: the state stays Unlogin and the listener, if any,
	 * hears onEnd with the error on the main thread.
	 */
	public boolean login(Context context, String userName, String password, String params,
			final SpeechListener listener) {
		loginState = Login_State.Unlogin;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onEnd(new SpeechError(SpeechError.ERROR_SERVICE_UNAVAILABLE,
							ERROR_NO_LICENCE));
				}
			});
		}
		return false;
	}

	public boolean logout() {
		loginState = Login_State.Unlogin;
		return true;
	}

	public Login_State getLoginState() {
		return loginState;
	}
}
