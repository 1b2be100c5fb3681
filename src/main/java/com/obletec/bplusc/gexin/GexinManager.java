/*
 * Keeps one process-wide instance bound to the context from the first getInstance call and sends
 * two kinds of requests through presenters. requestRecommend packs an item's recommendation fields
 * into a bundle for RecommendMsgClickPresenter. loadToken reads the stored client id and, when it
 * is non-empty, sends it through SaveAoiTokenPresenter and then runs a message loop on the calling
 * thread. Both wrap the caller's GexinListener in a ResultCallback.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.RecommendMsgClickPresenter;
import com.obletec.bplusc.presenter.SaveAoiTokenPresenter;

public class GexinManager
{

    private static GexinManager instance;
    private Context context;
    private GexinManager(Context context) 
    {
        this.context = context;
	}; 	
    
	

	public static GexinManager getInstance(Context context)
	{
		// Later calls return the first instance and ignore their context argument.
		if(instance == null)
		{
			instance = new GexinManager(context);
		}
		
		return instance;
	}
	
    public void requestRecommend(GexinItem item,GexinListener callback)
    {
    	ResultCallback rc = new ResultCallback(this,callback,null);
    	RecommendMsgClickPresenter presenter = new RecommendMsgClickPresenter(context,rc);    	
        if (item != null)
        {
        	String recommendMsgId = item.recommendId;
        	String contentType = item.contentType;
        	String recommendType = item.recommendType;
        	String contentId = item.contentId;
        	String terminalNodeId = item.terminalNodeId;
        	String uesUrl = item.url;
        	Bundle args = new Bundle();
        	args.putString("recommendMsgId", recommendMsgId);
        	args.putString("recommendType", recommendType);
        	args.putString("contentType", contentType);
	        // The three recommendation fields go in even when null; these three are added only
	        // when present.
	        if (contentId != null)       	
	        {
	        	args.putString("contentId", contentId);
	        }
	        if (terminalNodeId != null)
	        {
	        	args.putString("terminalNodeId", terminalNodeId);
	        }
	        if (uesUrl != null)
	        {
	        	args.putString("uesUrl", uesUrl);
	        }
	        presenter.sendWithArgs(args);
        }    	
    }
    
	public void loadToken(GexinListener callback)
	{
		ReaderPreferences.load(context);		

		String token = ReaderPreferences.getGexinCid();

		if (null != token && !token.equals(""))
		{
			// Requires a thread that has no looper yet. Looper.loop blocks this thread until the
			// looper is quit; that looper is handed to ResultCallback along with the request.
			Looper.prepare();
			Looper looper = Looper.myLooper();
			ResultCallback rc = new ResultCallback(this,callback,looper);
			SaveAoiTokenPresenter presenter = new SaveAoiTokenPresenter(context,rc);
			Bundle args = new Bundle();
			args.putString("token", token);
			presenter.sendWithArgs(args);
			Looper.loop();
		}			
	}
}
