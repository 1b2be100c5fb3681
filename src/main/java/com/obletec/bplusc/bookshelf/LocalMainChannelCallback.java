/*
 * Forwards a channel switch request unchanged to the activity's jumpToChannel, so channel
 * navigation can drive the main activity.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.ChannelSwitchListener;

class LocalMainChannelCallback implements ChannelSwitchListener {
	
	final LocalMainActivity activity;
	
	LocalMainChannelCallback(LocalMainActivity activity) {
		this.activity = activity;
	}

    @Override
    public void handleChannel(String channelTag) {
    	activity.jumpToChannel(channelTag);
    }

}
