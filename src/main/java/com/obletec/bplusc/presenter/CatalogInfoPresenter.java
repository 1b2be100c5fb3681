/*
 * Forwards the "getCatalogInfo" result to the handler with what 21, arg1 the parsed status and obj
 * the loadCachedDoc() value; getRequestName is public here.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CatalogInfoPresenter extends AbsPresenter {

	public CatalogInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// Both checks guard the dereference and the parse below, and if either fails the call
		// returns without posting.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 21;
			handler.sendMessage(msg);
		}
	}

	@Override
	public String getRequestName() {
        return "getCatalogInfo";
	}
}
