/*
 * Reports the "getBookCart" outcome to the handler as one Message: what 60, arg1 from the status
 * string, obj from loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取付费书籍 CA_GetBookCart
 * 
 */
public class BookCartPresenter extends AbsPresenter {

	public BookCartPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// A null handler or null status silently drops the result, and extras are never read.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 60;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getBookCart";
	}
}
