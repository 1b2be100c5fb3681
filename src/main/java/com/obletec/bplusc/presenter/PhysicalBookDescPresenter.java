/*
 * Relays the "getPhysicalBookDesc" result as what 41, with arg1 the status parsed as an int and
 * obj the loadCachedDoc() value.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取纸质图书介绍 CA_GetPhysicalBookDesc
 * 
 */
public class PhysicalBookDescPresenter extends AbsPresenter {

	public PhysicalBookDescPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// parseInt throws NumberFormatException on an empty or non-numeric status, so no
			// message is sent.
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 41;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getPhysicalBookDesc";
	}
}
