/*
 * Keeps the subtitle views in play and shows, hides or removes each one against the current
 * playback timestamp. setCurrTS drives this: views whose end time has been reached are cleaned,
 * destroyed and dropped. The remaining views are shown once their start time is reached and hidden
 * before it.
 */
package com.obletec.bplusc.reader.playmedia;

import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SubtitleController {
	private int currTS=0;
	private List viewList = new ArrayList();
	
	private void CheckTS()
	{
		int i, n;
		n = viewList.size();
		
		// After each removal the scan restarts at 0, so indices stay valid. A view is dropped when
		// currTS equals its end: one ending at 6000 goes at 6000.
		for(i=0; i<n;)
		{
			SubtitleView view = (SubtitleView)viewList.get(i);
			if(currTS >= view.getEndTS())
			{
				view.CleanText();
				view.Destroy();
				viewList.remove(i);
				n = viewList.size();
				i=0;
			}else
			{
				i++;
			}
		}
		
		for(i=0,n=viewList.size(); i<n; i++)
		{
			SubtitleView view = (SubtitleView)viewList.get(i);
			if(currTS >= view.getStartTS())
			{
				view.Display();
			}else
			{
				view.Hide();
			}
		}	
	}

	private void UpdateRelativeLayout(RelativeLayout rl)
	{
		int i, n;
		n = viewList.size();
        for (i=0; i<n; i++)
        {
    	    SubtitleView view = (SubtitleView)viewList.get(i);
    	    view.UpdateRelativeLayout(rl);
        }		
	}
	
	public void AddView(SubtitleView view)
	{
		viewList.add(view);	
		if(currTS >= view.getEndTS())
		{
			view.CleanText();
			view.Destroy();
		}else
		if(currTS >= view.getStartTS())
		{
			view.Display();
		}
	}
	
	public void Clean()
	{
		int i, n;
		n = viewList.size();
		for(i=0; i<n; i++)
        {
    	   SubtitleView view = (SubtitleView)viewList.get(i);
    	   view.CleanText();
    	   view.Destroy();
        }
		viewList.clear();
	}
	public int getCurrTS() 
	{
		return currTS;
	}

	public void setCurrTS(int currTS) 
	{
		this.currTS = currTS;
		CheckTS();
	}
}
