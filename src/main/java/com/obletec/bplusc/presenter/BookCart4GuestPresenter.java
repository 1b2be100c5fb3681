/*
 * Answers the "getBookCart4Guest" request by posting one Message to the handler, with the parsed
 * status in arg1, the loadCachedDoc() value in obj and what 58.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookCart4GuestPresenter extends AbsPresenter {

	public BookCart4GuestPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// Nothing is posted when either handler or status is null.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 58;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getBookCart4Guest";
	}
}
