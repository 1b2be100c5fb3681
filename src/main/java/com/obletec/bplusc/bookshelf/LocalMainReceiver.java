/*
 * Reacts to main-screen broadcasts whose action names end with the client package, comparing them
 * ignoring case. It records the current view mode, opens content display, syncs the channel
 * navigation bar, and refreshes the bookshelf when the popup closes.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Handles main screen view mode, channel navigation and popup broadcasts.
 */

class LocalMainReceiver extends BroadcastReceiver {
    
    final LocalMainActivity activity;
    
    LocalMainReceiver(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client")) {
            // A side flip that starts from a visible, resumed bookshelf is tracked and saves the
            // flip-click preference, which ChannelTagHandler reads to report its extra bookshelf
            // events.
            if (activity.isBookShelfShown() && activity.resumed) {
                activity.titleOne = "sideflip_from_bs";
                activity.titleTwo = "";
                activity.startTrackOnEvent(activity.titleOne, activity.titleTwo);
                ReaderPreferences.setBookshelfFlipClick(true);
                ReaderPreferences.commit();
            }
            // The view mode is 1 while channels are shown and 2 while content is displayed, set
            // whether or not the tracking above ran.
            activity.viewMode = 1;
        } 
        else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.beldetix.client")) {
            activity.viewMode = 2;
        } 
        else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTIONcom.beldetix.client")) {
            activity.mainScreenPopup.showContentDisplay();
        }
        else if (action.equalsIgnoreCase("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATEcom.beldetix.client")) {
        	// The CHANNEL_TAG_KEY extra names the channel to mark in the navigation bar.
        	activity.channelNavigation.updateChannel(intent.getStringExtra("CHANNEL_TAG_KEY"));
        }
        else if (action.equalsIgnoreCase("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTIONcom.beldetix.client")) {
        	if (activity.isBookShelfShown()) {
        		// The bookshelf is reloaded only when it is the visible tab.
        		activity.getBookShelf().refreshData();
        	}
        }
        else if (action.equalsIgnoreCase("SKIN_SWITCH_BROADCASTcom.beldetix.client")) {
        }
    }
}
