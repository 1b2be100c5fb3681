/*
 * Turns the "getBookCartInfo" result into a handler Message whose what is 59, with arg1 set to the
 * numeric status and obj to the loadCachedDoc() value.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookCartInfoPresenter extends AbsPresenter {

	public BookCartInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			// A non-numeric status throws NumberFormatException here, before anything is posted.
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 59;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getBookCartInfo";
	}
}
