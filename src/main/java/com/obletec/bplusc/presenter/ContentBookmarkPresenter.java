/*
 * Posts the "getContentBookmark" result to the handler, with obj from loadCachedDoc(), what 68 and
 * arg1 from the status string.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取内容书签 CA_GetContentBookmark
 * 
 */
public class ContentBookmarkPresenter extends AbsPresenter {

	public ContentBookmarkPresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras) {
	    if (null != handler && null != status) {
	        Message msg = Message.obtain();
	        msg.obj = loadCachedDoc();
	        msg.what = 68; 
	        // Integer.valueOf is unboxed to int and throws NumberFormatException like parseInt;
	        // because obj was already filled, a bad status still costs the loadCachedDoc() call.
	        msg.arg1 = Integer.valueOf(status);
	        handler.sendMessage(msg);
	    }

	}

	@Override
	protected String getRequestName() {
	    return "getContentBookmark";
	}
}
