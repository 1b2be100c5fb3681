/*
 * Forwards the "getNewBookmark" result as one handler message, with arg1 from the status, what 37
 * and obj from loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取新建书签, CA_GetNewBookmark
 * 
 */
public class NewBookmarkPresenter extends AbsPresenter {

	public NewBookmarkPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
	    if (null != handler && null != status) {
	        Message msg = Message.obtain();
	        // Integer.valueOf unboxes to int, and a status that is not an integer throws
	        // NumberFormatException, which stops the send.
	        msg.arg1 = Integer.valueOf(status);
	        msg.what = 37;
	        msg.obj = loadCachedDoc();
	        handler.sendMessage(msg);
	    }
	}

	@Override
	protected String getRequestName() {
	    return "getNewBookmark";
	}
}
