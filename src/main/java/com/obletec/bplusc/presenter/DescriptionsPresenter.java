/*
 * Relays the "getDescriptions" outcome to the handler with arg1 set to the status as an int, obj
 * to the loadCachedDoc() value and what to 29.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 获取描述信息 CA_GetDescriptions
 * 
 */
public class DescriptionsPresenter extends AbsPresenter
{

	public DescriptionsPresenter(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public void onResult(String status, Bundle extras)
	{
		if (null != handler && null != status)
		{
			Message msg = Message.obtain();
			// Integer.valueOf is auto-unboxed into the int field, and a non-numeric status throws
			// NumberFormatException.
			msg.arg1 = Integer.valueOf(status);
			msg.obj = loadCachedDoc();
			msg.what = 29;
			
			handler.sendMessage(msg);		
		}
	}

	@Override
	public String getRequestName()
	{
        return "getDescriptions";
	}
	
}
