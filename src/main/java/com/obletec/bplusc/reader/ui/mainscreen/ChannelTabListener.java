/*
 * Channel-bar listener. CHANNEL_TAG_MYSPACE and CHANNEL_TAG_RECENTREAD go through
 * LoginHelper.checkLogin with a ChannelLoginAction holding the tag, and that action's execute
 * calls sendTabSelection itself. Every other tag reaches sendTabSelection at once, with null
 * bottom and top tabs.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;

class ChannelTabListener implements ChannelSwitchListener
{
    final MainScreen mainScreen;
    
    ChannelTabListener(MainScreen mainScreen)
    {
        this.mainScreen = mainScreen;
    }
    
    @Override
    public void onTabSelected(String tag)
    {
        
        if ("CHANNEL_TAG_MYSPACE".equals(tag)
                || "CHANNEL_TAG_RECENTREAD"
                        .equals(tag)) // 个人中心或最近阅读需先登录
        {
            LoginCallback2 callback = new ChannelLoginAction(this, tag);

            LoginHelper.checkLogin(MainScreen.instance, callback);
        }
        else
        {
        	mainScreen.sendTabSelection(tag, null, null);
        }
        
    }
    
}
