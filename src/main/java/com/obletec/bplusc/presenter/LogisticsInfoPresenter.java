/*
 * Posts the "getLogisticsInfo" outcome with what 32, with arg1 holding the integer status and obj
 * the value loadCachedDoc() returns.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LogisticsInfoPresenter extends AbsPresenter {

	public LogisticsInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
            // obj is set on every posted message, whatever the status code.
            msg.obj = loadCachedDoc();
			msg.what = 32;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getLogisticsInfo";
	}
}
