/*
 * Reports the "getPhysicalContentInfo" result to the handler, with arg1 the status as an int, obj
 * the loadCachedDoc() value and what 40.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取纸质图书信息, CA_GetPhysicalContentInfo
 * 
 */
public class PhysicalContentInfoPresenter extends AbsPresenter {

	public PhysicalContentInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// Integer.valueOf is unboxed into arg1, and invalid status text throws before the
			// send.
			msg.arg1 = Integer.valueOf(status);
			msg.obj = loadCachedDoc();
			msg.what = 40;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
	    return "getPhysicalContentInfo";
	}
}
