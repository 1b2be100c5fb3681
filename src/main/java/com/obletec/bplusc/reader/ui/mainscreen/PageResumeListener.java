/*
 * Ignores the tag and calls onResume on the main screen's web page for every selection.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

class PageResumeListener implements ChannelSwitchListener
{
    final MainScreen mainScreen;
    
    PageResumeListener(MainScreen mainScreen)
    {
        this.mainScreen = mainScreen;
    }

    @Override
    public void onTabSelected(String tag)
    {
    	mainScreen.webPage.onResume();
    }
    
}
