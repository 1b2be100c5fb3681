package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;

/**
 * 监听电话
 *
 */
public class PhoneCallListener extends PhoneStateListener {

	/**
	 * Static and overwritten on every startListening call, so only the most recently registered
	 * activity receives call-state callbacks; stopListening clears it.
	 */
	private static CMActivity activity = null;
	private static PhoneCallListener phoneListener = null;

	/**
	 * One listener instance is reused across calls. The context must be a CMActivity, or the cast
	 * throws ClassCastException.
	 */
	public static void startListening(Context context){
		if( phoneListener == null ){
			phoneListener = new PhoneCallListener();
		}
		activity = (CMActivity) context;
	    ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
	            .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Stops the call-state callbacks and drops the activity when the activity being destroyed is
	 * the one registered last; a later activity's registration stays.
	 */
	public static void stopListening(Context context){
		if( activity == context ){
			((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			activity = null;
		}
	}

	/**
	 * The local reader's name for startListening.
	 */
	public static void register(Context context) {
		startListening(context);
	}

	private void notifyIdle() {
		activity.onPhoneIdle();
	}

	public void notifyRinging() {
		activity.onPhoneRing();
	}

	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
			// 电话待命（无呼叫）
			case TelephonyManager.CALL_STATE_IDLE:
				AppLogger.info("static", "is idle");
				notifyIdle();
				break;

			// 电话响铃
			case TelephonyManager.CALL_STATE_RINGING:
				notifyRinging();
				AppLogger.info("static", "is ringing");
				break;

			// An answered or outgoing call is reported the same way as ringing, through
			// onPhoneRing.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				notifyRinging();
				break;
		}
	}
}
