/*
 * Posts the "getRecepterInfo" outcome to the handler with what 45, the status parsed into arg1 and
 * the loadCachedDoc() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取收件人信息, CA_GetRecepterInfo
 * 
 */
public class RecepterInfoPresenter extends AbsPresenter {

	public RecepterInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
	    // The extras bundle is not used, and only handler and status are checked before sending.
	    if (null != handler && null != status) {
	        Message msg = Message.obtain();
	        msg.arg1 = Integer.parseInt(status);
	        msg.obj = loadCachedDoc();
	        msg.what = 45;
	        handler.sendMessage(msg);
	    }
	}

	@Override
	protected String getRequestName() {
	    return "getRecepterInfo";
	}
}
