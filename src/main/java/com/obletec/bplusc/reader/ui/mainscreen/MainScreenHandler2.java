/*
 * Routes channel switches that arrive as messages, reading the channel, bottom-tab and top-tab
 * tags from the message's data bundle; a message without a channel tag does nothing. The settings,
 * search, app-recommendation and recently-read tags each only start an activity. Any other tag is
 * broadcast, selected in the channel bar and saved as the latest entered channel. The title, top
 * bar and bottom bar are then set for that channel, the top and bottom views are recorded in the
 * screen's navigation state map, and the map goes to refreshNavigation. The bottom and top tab
 * tags are used only for channel "47".
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.block.PaperWelcomeActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.ClientWelcomeInfoPresenter;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.web.AppRecommendWebPage;
import com.obletec.bplusc.web.CommonWebPage;

import java.util.HashMap;

/**
 * 首页消息处理器
 * 
 * @category 首页消息处理器
 */
class MainScreenHandler2 extends Handler
{
    final MainScreen mainScreen;
    
    MainScreenHandler2(MainScreen mainScreen)
    {
        this.mainScreen = mainScreen;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        Bundle bundle = message.getData();
        // All three tags start as null, so a missing bundle or a missing CHANNEL_TAG_KEY entry
        // leaves channelTag null and the message is ignored.
        String channelTag = null;
        String bottomTabTag = null;
        String topTabTag = null;
        
        if (bundle != null)
        {
            channelTag = bundle.getString("CHANNEL_TAG_KEY");
            bottomTabTag = bundle.getString("BOTTOM_TAB_TAG_KEY");
            topTabTag = bundle.getString("TOP_TAB_TAG_KEY");
        }
        
        if (channelTag != null)
        {
            // The four tags handled first each open a separate screen without touching the
            // navigation bars, the saved channel or refreshNavigation.
            if ("CHANNEL_TAG_SETTING".equals(channelTag))
            {
                Intent intent = new Intent(MainScreen.instance,
                        SettingCustomer.class);
                mainScreen.startActivity(intent);
            }
            else if ("CHANNEL_TAG_SEARCH".equals(channelTag))
            {
            	// The search page is a CommonWebPage whose address is passed in the URL extra.
            	Intent intent = new Intent(MainScreen.instance, CommonWebPage.class);
				intent.putExtra("URL", "http://wap.bookreader.example/rbc/p/t_search.jsp?vt=3");
				MainScreen.instance.startActivity(intent);
            }
            else if ("CHANNEL_TAG_APP_RECOMMOND".equals(channelTag)) // 另一个app推荐入口
			{
				// Same URL-extra hand-off as search, but the page opens in AppRecommendWebPage.
				String urlString = "http://wap.bookreader.example/rbc/p/pg/86/appdown/appdownload.html";

				Intent intent = new Intent(MainScreen.instance, AppRecommendWebPage.class);
				intent.putExtra("URL", urlString);
				MainScreen.instance.startActivity(intent);
				
			}
            else if ("CHANNEL_TAG_RECENTREAD".equals(channelTag)) // 最近阅读
            {
                // Opens the recently-read list instead of switching the content area, so no
                // channel is saved for this tag.
                Intent intent = new Intent(MainScreen.instance,
                        RecentlyReadMoreActivity.class);
                mainScreen.startActivity(intent);
            } 
            else
            {
                // Every remaining tag, known or not, is broadcast with its value under
                // CHANNEL_TAG_KEY before any view is changed.
                Intent intent = new Intent("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATEcom.beldetix.client");
                intent.putExtra("CHANNEL_TAG_KEY", channelTag);
                mainScreen.sendBroadcast(intent);

                // TabSelectListener later reads the selected channel back from this same bar
                // through getSelectedChannel.
                mainScreen.channelNavigationView.selectChannel(channelTag);
                
                // Saved as the latest entered channel ("47" as "1"), which MainScreenReceiver reads
                // back on the next channel-switch broadcast.
                ReaderPreferences.setLatestEnteredChannel("47".equals(channelTag) ? "1" : channelTag);
                ReaderPreferences.commit();
                
                // Each branch below puts TOP_NAVIGATION_VIEW and BOTTOM_NAVIGATION_VIEW into this
                // map. A tag that matches no branch leaves the map as it was, and the map is still
                // passed to refreshNavigation.
                HashMap navigationViewState = mainScreen.getNavigationViewState();

                // Channels "1", "2", "5" and "7" take the same steps with TAB_TAG_RECOMMEND. The
                // title shows that tab, the top bar is reset with no tab, the bottom bar selects
                // the tab, and the top view comes from the bottom bar's getTopView for the same
                // tab.
                if ("1".equals(channelTag))
                {
                    mainScreen.topTitleView
                            .updateTitle(channelTag, "TAB_TAG_RECOMMEND");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView
                            .selectTab(
                            		channelTag,
                                    "TAB_TAG_RECOMMEND");
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView
                                    .getTopView("TAB_TAG_RECOMMEND"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());
                }
                else if ("2".equals(channelTag))
                {
                    mainScreen.topTitleView
                            .updateTitle(channelTag,
                                    "TAB_TAG_RECOMMEND");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView
                            .selectTab(
                            		channelTag,
                                    "TAB_TAG_RECOMMEND");
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView
                                    .getTopView("TAB_TAG_RECOMMEND"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());
                }
                else if ("3".equals(channelTag))
                {
                    // Channel "3" follows the same steps as "1", but with TAB_TAG_MAGAZINE_FOCUS
                    // as the starting tab.
                    mainScreen.topTitleView
                            .updateTitle(channelTag,
                                    "TAB_TAG_MAGAZINE_FOCUS");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView
                            .selectTab(
                            		channelTag,
                                    "TAB_TAG_MAGAZINE_FOCUS");
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView
                                    .getTopView("TAB_TAG_MAGAZINE_FOCUS"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());
                }
                else if ("5".equals(channelTag))
                {
                    mainScreen.topTitleView
                            .updateTitle(channelTag,
                                    "TAB_TAG_RECOMMEND");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView
                            .selectTab(
                            		channelTag,
                                    "TAB_TAG_RECOMMEND");
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView
                                    .getTopView("TAB_TAG_RECOMMEND"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());
                }
                else if ("6".equals(channelTag))
                {
                    // Channel "6" uses pub_foci_catalog_id as its tab and takes the top view from
                    // getCatalogTopView instead of getTopView, as TabSelectListener also does for
                    // this channel.
                    mainScreen.topTitleView
                            .updateTitle(channelTag,
                                    "pub_foci_catalog_id");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView
                            .selectTab(
                            		channelTag,
                                    "pub_foci_catalog_id");
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView
                                    .getCatalogTopView("pub_foci_catalog_id"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());

                    // 首次进入报刊频道时显示欢迎界面
                    if (mainScreen.isVisible)
                    {
                    	// isVisible works as a one-shot flag: it is cleared before the welcome
                    	// activity starts, so later entries to channel "6" skip both that activity
                    	// and the welcome-info request. That request is given
                    	// mainScreen.messageHandler and null arguments.
                    	mainScreen.isVisible = false;
                        mainScreen.startActivity(new Intent(MainScreen.instance,
                                PaperWelcomeActivity.class));
                        new ClientWelcomeInfoPresenter(MainScreen.instance, mainScreen.messageHandler).sendWithArgs((Bundle) null);
                    }
                }
                else if ("7".equals(channelTag))
                {
                    mainScreen.topTitleView
                            .updateTitle(channelTag,
                                    "TAB_TAG_RECOMMEND");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView
                            .selectTab(
                            		channelTag,
                                    "TAB_TAG_RECOMMEND");
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView
                                    .getTopView("TAB_TAG_RECOMMEND"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());
                }
                else if ("47".equals(channelTag)) // 购物车渠道
                {
                    // For example, a null bottom tag or TAB_TAG_INFO is replaced by
                    // TAB_TAG_RECOMMEND, while TAB_TAG_SHOPPINGCART is kept as it is.
                    if (!"TAB_TAG_SHOPPINGCART".equals(bottomTabTag))
                    {
                        // 除购物车标签外，其余都回到推荐标签
                        bottomTabTag = "TAB_TAG_RECOMMEND";
                    }
                    mainScreen.topTitleView.updateTitle(channelTag, bottomTabTag);
                    // Only this branch passes the top tab tag on, and its top view comes from the
                    // top bar's getNavigationView rather than from the bottom bar.
                    mainScreen.topNavigationView.setChannelWithTopTab(channelTag, bottomTabTag,
                            topTabTag);
                    mainScreen.bottomNavigationView.selectTab(channelTag,
                            bottomTabTag);
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.topNavigationView.getNavigationView());
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());

                }
                else if ("CHANNEL_TAG_MYSPACE"
                        .equals(channelTag)) // 个人中心
                {
                    // CHANNEL_TAG_MYSPACE selects no bottom tab (null), while the title and the
                    // top view both use TAB_TAG_INFO.
                    mainScreen.topTitleView.updateTitle(channelTag, "TAB_TAG_INFO");
                    mainScreen.topNavigationView.setChannel(channelTag, null);
                    mainScreen.bottomNavigationView.selectTab(channelTag, null);
                    navigationViewState.put("TOP_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getTopView("TAB_TAG_INFO"));
                    navigationViewState.put("BOTTOM_NAVIGATION_VIEW",
                    		mainScreen.bottomNavigationView.getBottomView());
                }

                // 刷新navigation
                mainScreen.refreshNavigation(navigationViewState);
            }
        }
    }
}
