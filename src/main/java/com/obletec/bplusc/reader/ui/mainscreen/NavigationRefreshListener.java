package com.obletec.bplusc.reader.ui.mainscreen;

import java.util.HashMap;

/**
 * Ignores the tag and reapplies the current navigation state, which refreshNavigation updates
 * with the top bar's selected section.
 */
class NavigationRefreshListener implements ChannelSwitchListener
{
    final MainScreen mainScreen;

    NavigationRefreshListener(MainScreen mainScreen)
    {
        this.mainScreen = mainScreen;
    }

    @Override
    public void onTabSelected(String tag)
    {
    	HashMap navigationViewState = mainScreen.getNavigationViewState();
        mainScreen.refreshNavigation(navigationViewState);
    }
    
}
