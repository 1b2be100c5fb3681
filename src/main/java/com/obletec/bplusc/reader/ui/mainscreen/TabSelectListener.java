/*
 * Bottom-tab listener that takes the channel from the channel bar rather than from the tag. It
 * updates the title for that channel and tag, resets the top bar, and stores a top view in the
 * navigation state before calling refreshNavigation. Channel "6", and channel "47" on any tab
 * other than TAB_TAG_RECOMMEND or TAB_TAG_SHOPPINGCART, use the bottom bar's catalog view; every
 * other channel uses its getTopView.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import java.util.HashMap;

class TabSelectListener implements ChannelSwitchListener
{
    final MainScreen mainScreen;
    
    TabSelectListener(MainScreen mainScreen)
    {
        this.mainScreen = mainScreen;
    }
    
    @Override
    public void onTabSelected(String tag)
    {
        HashMap navigationViewState = mainScreen.getNavigationViewState();
        String channelTag = mainScreen.channelNavigationView.getSelectedChannel();
        if ("47".equals(channelTag))// 如果是购物车
        {
            mainScreen.topTitleView.updateTitle(channelTag, tag);
            // For example, TAB_TAG_SHOPPINGCART takes the else branch, so the top bar gets the tag
            // and supplies its own view, while any other tag gets a null tab.
            if (!"TAB_TAG_RECOMMEND".equals(tag)
                    && !"TAB_TAG_SHOPPINGCART".equals(tag))// 只有“推荐”和“购物车”标签使用顶部导航
            {
                mainScreen.topNavigationView.setChannel(channelTag, null);
                navigationViewState.put("TOP_NAVIGATION_VIEW", mainScreen.bottomNavigationView
                        .getCatalogTopView(tag));
            }
            else
            {
                mainScreen.topNavigationView.setChannel(channelTag, tag);
                navigationViewState.put("TOP_NAVIGATION_VIEW", mainScreen.topNavigationView
                        .getNavigationView());
            }
		} else if ("6".equals(channelTag)) { // 如果是报刊
			mainScreen.topTitleView.updateTitle(channelTag, tag);
			mainScreen.topNavigationView.setChannel(channelTag, null);
			navigationViewState.put("TOP_NAVIGATION_VIEW",
					mainScreen.bottomNavigationView.getCatalogTopView(tag));

        } else {
        	mainScreen.topTitleView.updateTitle(channelTag, tag);
			mainScreen.topNavigationView.setChannel(channelTag, null);
			navigationViewState.put("TOP_NAVIGATION_VIEW",
					mainScreen.bottomNavigationView.getTopView(tag));
        }

        // Only the top navigation entry is set here; refreshNavigation takes the channel and
        // bottom entries from their bars.
        mainScreen.refreshNavigation(navigationViewState);
    }
    
}
