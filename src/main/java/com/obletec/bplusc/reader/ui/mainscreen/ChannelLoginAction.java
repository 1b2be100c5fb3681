/*
 * Login-check callback whose execute reopens the stored channel tag through the main screen's
 * sendTabSelection, with no bottom or top tab.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.login.LoginCallback2;

class ChannelLoginAction extends LoginCallback2
{
    final ChannelTabListener tabListener;
    
    final String channelTag;
    
    ChannelLoginAction(ChannelTabListener tabListener, String channelTag)
    {
        this.tabListener = tabListener;
        this.channelTag = channelTag;
    }
    
    @Override
    public void execute()
    {
    	tabListener.mainScreen.sendTabSelection(channelTag, null, null);
    }
}
