/*
 * Reports the "getContentNotes" outcome to the handler with what 91, the loadCachedDoc() value as
 * obj and the integer status as arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取内容笔记 CA_GetContentNotes
 * 
 */
public class ContentNotesPresenter extends AbsPresenter {

	public ContentNotesPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
	    if (null != handler && null != status) {
	        Message msg = Message.obtain();
	        // obj is filled before the status is parsed, so loadCachedDoc() runs even when the
	        // status later fails to parse.
	        msg.obj = loadCachedDoc();
	        msg.what = 91; 
	        msg.arg1 = Integer.valueOf(status);
	        handler.sendMessage(msg);
	    }
	}

	@Override
	protected String getRequestName() {
	    return "getContentNotes";
	}
}
