/*
 * Posts the "getPersonalLinkList" result to the handler with what 27, the parsed status in arg1
 * and loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取个人链接列表 CA_GetPersonalLinkList
 * 
 */
public class PersonalLinkListPresenter extends AbsPresenter {

	public PersonalLinkListPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
		// A message is sent only when both values are non-null, and the extras argument is
		// ignored.
		if (null != handler && null != status) {
			Message msg = Message.obtain();
			msg.arg1 = Integer.parseInt(status);
			msg.obj = loadCachedDoc();
			msg.what = 27;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getPersonalLinkList";
	}
}
