/*
 * Receives broadcasts with the action office_bright_broadcast_receiver. It stores the BRIGHTNESS
 * extra as the night setting and the FIRSTINREADER extra as the first-in-reader flag.
 * ReaderPreferences is loaded from the context when it is not yet ready.
 */
package com.obletec.bplusc.reader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;

public class OfficeBrightBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		int bright = 0;
		boolean isFirstInReader = false;
		// A null intent leaves action null, so nothing is stored. Missing extras default to
		// brightness 0 and first-in-reader true.
		if (intent != null) {
			action = intent.getAction();
			bright = intent.getIntExtra("BRIGHTNESS", 0);
			isFirstInReader = intent.getBooleanExtra("FIRSTINREADER", true);
		}
		if (null != action && action.equals("office_bright_broadcast_receiver")) {
			if (!ReaderPreferences.isReady()) {
				ReaderPreferences.load(context);
			}
			// Any exception while saving is caught and ignored, so the broadcast ends without
			// rethrowing.
			try {
				ReaderPreferences.setSettingNight(bright);
				ReaderPreferences.setFirstInReader(isFirstInReader);
				ReaderPreferences.commit();
			} catch (Exception e) {
			}
		}
	}

}
