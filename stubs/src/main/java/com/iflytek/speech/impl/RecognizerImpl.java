// Stand-in for the iFlytek speech SDK's com.iflytek.speech.impl.RecognizerImpl: one speech
// recognition session. There is no recording or recognition service here: a session ends,
// through MessageForwarder on the main thread, with the network error when offline and the
// service-unavailable error otherwise.
package com.iflytek.speech.impl;

import android.content.Context;

import com.iflytek.msc.controller.BaseController;
import com.iflytek.msc.session.MscSession;
import com.iflytek.msc.util.NetUtil;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.SpeechError;

public class RecognizerImpl extends MscSession {
	String session;

	private MessageForwarder forwarder;

	private int sessionCount;

	public RecognizerImpl(Context context, String initParams) {
		super(context, initParams);
	}

	public void startListening(RecognizerListener listener, String grammarType, String params,
			String grammar) {
		if (!isAvaible()) {
			new MessageForwarder(this, listener).onEnd(new SpeechError(
					SpeechError.ERROR_ENGINE_BUSY, 30000));
			return;
		}
		forwarder = new MessageForwarder(this, listener);
		mscer = new BaseController(context);
		mscer.addParams(initParams);
		mscer.addParams("sub=" + grammarType);
		mscer.addParams(params);
		session = grammarType + "-" + (++sessionCount);
		SpeechError error;
		try {
			NetUtil.checkNetwork(context);
			error = new SpeechError(SpeechError.ERROR_SERVICE_UNAVAILABLE, 30000);
		} catch (SpeechError e) {
			error = e;
		}
		forwarder.onEnd(error);
	}

	public void cancel() {
		if (forwarder != null) {
			forwarder.onCancel();
			forwarder = null;
		}
	}

	@Override
	protected boolean destroy() {
		cancel();
		return true;
	}
}
