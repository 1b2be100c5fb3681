/*
 * Sends the "getContentInfo" result as a Message with what 76, arg1 from the status and obj from
 * loadCachedDoc().
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ContentInfoPresenter extends AbsPresenter
{

	public ContentInfoPresenter(Context context, Handler handler)
	{
		super(context, handler);
	}	

	@Override
	public void onResult(String status, Bundle extras)
    {
        // Returns without posting when handler or status is null, and the extras bundle is never
        // used.
        if (null != handler && null != status)
        {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(status);
            msg.obj = loadCachedDoc();
			msg.what = 76;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String getRequestName()
	{
		return "getContentInfo";
	}
}
