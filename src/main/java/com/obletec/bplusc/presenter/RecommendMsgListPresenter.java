/*
 * Relays the "getRecommendMsgList" result in one handler message, with obj from loadCachedDoc(),
 * what 44 and arg1 from the status.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取推荐信息列表 CA_GetRecommendMsgList
 * 
 */
public class RecommendMsgListPresenter extends AbsPresenter {

	public RecommendMsgListPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
	    if (null != handler && null != status) {
            Message msg = Message.obtain();
			// The document is loaded before the status is parsed, so a bad status still costs the
			// load.
			msg.obj = loadCachedDoc();
			msg.what = 44; 
			msg.arg1 = Integer.valueOf(status);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName() {
        return "getRecommendMsgList";
	}
}
