/*
 * Sends the "getLink" result to the handler as a Message with what 28, arg1 from the status and
 * obj from loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LinkPresenter extends AbsPresenter {

	public LinkPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// Nothing is posted if handler or status is null.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 28;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getLink";
	}
}
