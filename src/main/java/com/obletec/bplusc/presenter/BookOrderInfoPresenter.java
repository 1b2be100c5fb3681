/*
 * Posts the "getBookOrderInfo" result to the handler with what 31, the parsed status in arg1 and
 * the loadCachedDoc() value in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookOrderInfoPresenter extends AbsPresenter {

	public BookOrderInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			// Message.obtain() takes a Message from the pool, and sendMessage hands it to the
			// handler's queue.
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 31;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getBookOrderInfo";
	}
}
