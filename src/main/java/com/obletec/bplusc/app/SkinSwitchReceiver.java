/*
 * BroadcastReceiver that each CMActivity registers in onCreate. On the skin-switch action it asks
 * every non-null entry of that activity's mSkinViewList to refresh its UI resources.
 */
package com.obletec.bplusc.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;

import java.util.Iterator;

class SkinSwitchReceiver extends BroadcastReceiver
{
    final CMActivity activity;

    SkinSwitchReceiver(CMActivity activity)
    {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	    {
	        // The action is compared ignoring case, and a null action simply fails to match.
	        if("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(intent.getAction()))
	        {
	        	for(Iterator iterator = activity.mSkinViewList.iterator(); iterator.hasNext();)
	            {
	            	MainScreenCallback callback = (MainScreenCallback)iterator.next();
	                if(callback != null)
	                    callback.updateUIResource();
	            }
	        }
	    }

}
