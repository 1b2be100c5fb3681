/*
 * Answers "getPresentBookInfo" by posting a Message with what 73, arg1 the parsed status and obj
 * the loadCachedDoc() value.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class PresentBookInfoPresenter extends AbsPresenter {

	public PresentBookInfoPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// A null handler or status skips the post.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 73;
			handler.sendMessage(msg);
		}

	}

	@Override
	protected String getRequestName() {
        return "getPresentBookInfo";
	}
}
