/*
 * Reports the "getMySecurityQuestion" result to the handler with what 80, the status converted to
 * int in arg1 and loadCachedDoc() in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取我的安全问题列表 CA_GetMySecurityQuestion
 * 
 */
public class MySecurityQuestionPresenter extends AbsPresenter {

	public MySecurityQuestionPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
	    if (null != handler && null != status) {
	        Message msg = Message.obtain();
	        msg.what = 80;
	        // Here the status is converted before the document is loaded, so a non-numeric status
	        // throws without calling loadCachedDoc().
	        msg.arg1 = Integer.valueOf(status);
	        msg.obj = loadCachedDoc();
	        handler.sendMessage(msg);
	    }
	}

	@Override
	protected String getRequestName() {
	    return "getMySecurityQuestion";
	}
}
