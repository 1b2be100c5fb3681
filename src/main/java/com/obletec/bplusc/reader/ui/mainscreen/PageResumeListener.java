package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Ignores the tag and only resumes the main page.
 */
class PageResumeListener implements ChannelSwitchListener
{
    final MainScreen mainScreen;
    
    PageResumeListener(MainScreen mainscreen_Param)
    {
        this.mainScreen = mainscreen_Param;
    }

    @Override
    public void onTabSelected(String tag)
    {
    	mainScreen.webPage.onResume();
    }
    
}
