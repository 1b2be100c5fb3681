// Stand-in for the iFlytek speech SDK's com.iflytek.msc.engine.VerifierController: runs one
// voiceprint registration or verification. The voiceprint service is not rebuilt: every run ends
// with the service-unavailable error (or the network error when offline).
package com.iflytek.msc.engine;

import android.content.Context;

import com.iflytek.msc.controller.BaseController;
import com.iflytek.msc.util.NetUtil;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.VerifierCallback;

public class VerifierController extends BaseController {
	public VerifierController(Context context) {
		super(context);
	}

	public void start(String idName, String type, String verifyStr, VerifierCallback callback) {
		addParams("sst=" + type + ",auth_id=" + idName);
		running = true;
		SpeechError error;
		try {
			NetUtil.checkNetwork(context);
			error = new SpeechError(SpeechError.ERROR_SERVICE_UNAVAILABLE, 30000);
		} catch (SpeechError e) {
			error = e;
		}
		running = false;
		callback.onEnd(null, error);
	}

	public void stop() {
		running = false;
	}
}
