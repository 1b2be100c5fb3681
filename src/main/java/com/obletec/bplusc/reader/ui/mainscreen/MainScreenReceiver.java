/*
 * Broadcast receiver for the main screen that dispatches on the intent action, compared without
 * regard to case. Two actions set mainScreen.viewMode: 1 for channel switch and 2 for content
 * display. Two more ask mainLayout to show one of those views, a channel jump forwards its three
 * tag extras to sendTabSelection, and the skin-switch action does nothing. The channel-switch
 * action also reads the latest entered channel and, when tracking applies, starts a tracking event
 * for it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.logging.TrackManager;

/**
 * 首页界面广播接收器
 * @category 首页界面广播接收器
 */
class MainScreenReceiver extends BroadcastReceiver
{
    
    final MainScreen mainScreen;

    MainScreenReceiver(MainScreen mainScreen)
    {
        this.mainScreen = mainScreen;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action must be non-null, since every comparison calls equalsIgnoreCase on it.
        String action = intent.getAction();
        if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client"))
        {
        	// A saved "47" is turned into "1" and written back, so the tracking below and any
        	// later read see channel "1".
        	String channelTag = ReaderPreferences.getLatestEnteredChannel();
        	if ("47".equals(channelTag))
        	{
        		channelTag = "1";
    			ReaderPreferences.setLatestEnteredChannel("1");
    			ReaderPreferences.commit();
        	}
        	
        	// Tracking runs only when tracking is switched on, a channel is saved and the screen
        	// is resumed; otherwise only viewMode changes.
        	if (TrackManager.trackEnabled && channelTag != null && mainScreen.isResumed)
        	{
        		// Each matched tag sets a fixed event name with an empty top tag before starting
        		// the event. A tag that matches none, such as "4", starts nothing but still clears
        		// the bookshelf flag below.
        		if("1".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_bChanel";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("3".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_mChanel";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("2".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_cChanel";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("5".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_lChanel";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("6".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_mpChane";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("7".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_iChanel";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("47".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_pChanel";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				else if("CHANNEL_TAG_MYSPACE".equals(channelTag))
				{
					mainScreen.currentChannelTag = "sideflip_fr_psChane";
					mainScreen.currentTopTag = "";
					mainScreen.startTrackOnEvent(mainScreen.currentChannelTag, mainScreen.currentTopTag);
				}
				
				// Cleared every time the tracking guard passes, whatever the channel was.
				ReaderPreferences.setBookshelfFlipClick(false);
        		ReaderPreferences.commit();
        	}
            mainScreen.viewMode = 1;
        } 
        else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.beldetix.client")) 
        {
            mainScreen.viewMode = 2;
        } 
        else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTIONcom.beldetix.client")) 
        {
            mainScreen.mainLayout.showChannelSwitch();
        }
        else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTIONcom.beldetix.client")) 
        {
            mainScreen.mainLayout.showContentDisplay();
        }
        else if (action.equalsIgnoreCase("CHANNEL_JUMP_ACTIONcom.beldetix.client"))
        {
            // Missing extras arrive as null and are passed on unchanged.
            String channelTag = intent.getStringExtra("CHANNEL_TAG_KEY");
            String bottomTabTag = intent.getStringExtra("BOTTOM_TAB_TAG_KEY");
            String topTabTag = intent.getStringExtra("TOP_TAB_TAG_KEY");
            mainScreen.sendTabSelection(channelTag, bottomTabTag, topTabTag);
            
        } 
        else if (action.equalsIgnoreCase("SKIN_SWITCH_BROADCASTcom.beldetix.client")) 
        {
        	// 皮肤更换
        }

    }
}
