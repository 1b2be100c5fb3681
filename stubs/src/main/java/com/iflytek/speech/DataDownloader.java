// Stand-in for the iFlytek speech SDK's com.iflytek.speech.DataDownloader: downloads data from
// the speech service. The service is not rebuilt: the listener hears, on the main thread, the
// network error when offline and the service-unavailable error otherwise.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.msc.util.NetUtil;

public class DataDownloader {
	public void downloadData(Context context, final SpeechListener listener, String params) {
		SpeechError error;
		try {
			NetUtil.checkNetwork(context);
			error = new SpeechError(SpeechError.ERROR_SERVICE_UNAVAILABLE, 30000);
		} catch (SpeechError e) {
			error = e;
		}
		final SpeechError result = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onEnd(result);
			}
		});
	}
}
