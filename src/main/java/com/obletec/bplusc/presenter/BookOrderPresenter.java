/*
 * Relays the "getBookOrder" result to the handler as a Message with what 30, arg1 set to the
 * integer status and obj to loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookOrderPresenter extends AbsPresenter {

	public BookOrderPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			// The handler tells replies apart by what, and 30 is this presenter's code.
			msg.what = 30;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getBookOrder";
	}
}
