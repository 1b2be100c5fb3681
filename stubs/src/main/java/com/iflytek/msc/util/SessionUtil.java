// Stand-in for the iFlytek speech SDK's com.iflytek.msc.util.SessionUtil: ends a session with
// the speech service; with no service behind it, it only logs the release.
package com.iflytek.msc.util;

import android.content.Context;

public class SessionUtil {
	public static void release(Context context, String session) {
		MscLog.logThread("session released: " + session);
	}
}
