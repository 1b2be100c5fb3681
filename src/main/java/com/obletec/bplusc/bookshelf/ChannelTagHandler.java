/*
 * Turns a channel tag posted in a message into navigation. Settings, search, app recommendation
 * and recent reading each open their own screen, and any other tag opens MainScreen with the tag
 * attached. Before navigating, each named branch stores its event title in the activity's titleOne
 * and titleTwo and reports it. It reports a second event when the bookshelf flip-click preference
 * is set, a preference LocalMainReceiver turns on. Settings starts its activity directly; the
 * others go through the activity's notification dispatcher.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.web.AppRecommendWebPage;
import com.obletec.bplusc.web.CommonWebPage;

class ChannelTagHandler extends Handler {

	final LocalMainActivity activity;

	ChannelTagHandler(LocalMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * 根据栏目标签跳转到对应页面
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The tag comes from the message bundle under CHANNEL_TAG_KEY; a message without it does
		// nothing.
		String channelTag = null;
		Bundle bundle = msg.getData();
		if (bundle != null) {
			channelTag = bundle.getString("CHANNEL_TAG_KEY");
		}
		// A null tag and the tag "47" are both ignored.
		if (channelTag != null && !"47".equals(channelTag)) {
			// 进入设置界面
			if ("CHANNEL_TAG_SETTING".equals(channelTag)) {
				activity.titleOne = "sideflip_cl_set";
				activity.titleTwo = "";
				activity.startTrackOnEvent(activity.titleOne, activity.titleTwo);
				if (ReaderPreferences.isBookshelfFlipClick()) {
					activity.startTrackOnEvent("bs_sideflip_cliSet", "");
				}
				// Settings is the only target opened with startActivity rather than through the
				// dispatcher.
				Intent i = new Intent(activity.context, SettingCustomer.class);
				activity.startActivity(i);
				return;
			}
			// 搜索
			if ("CHANNEL_TAG_SEARCH".equals(channelTag)) {
				activity.titleOne = "sideflip_cl_search";
				activity.titleTwo = "";
				activity.startTrackOnEvent(activity.titleOne, activity.titleTwo);
				if (ReaderPreferences.isBookshelfFlipClick()) {
					activity.startTrackOnEvent("bs_sideflip_cliSearc", "");
				}
				String stringUrl = "http://wap.bookportal.example/rbc/p/t_search.jsp?vt=3";
				Intent i = new Intent(activity.context, CommonWebPage.class);
				i.putExtra("URL", stringUrl);
				activity.getNotificationDispatcher().dispatch(i);
				return;
			}

			// 应用推荐
			if ("CHANNEL_TAG_APP_RECOMMOND".equals(channelTag)) {
				activity.titleOne = "sideflip_cl_appRec";
				activity.titleTwo = "";
				activity.startTrackOnEvent(activity.titleOne, activity.titleTwo);
				if (ReaderPreferences.isBookshelfFlipClick()) {
					activity.startTrackOnEvent("bs_sideflip_cliAppR", "");
				}
				String downloadAddress = "http://wap.bookportal.example/rbc/p/pg/86/appdown/appdownload.html";
				
				Intent i = new Intent(activity.context, AppRecommendWebPage.class);
        		i.putExtra("URL", downloadAddress);
        		activity.getNotificationDispatcher().dispatch(i);
				return;
			}

			// 最近阅读
			if ("CHANNEL_TAG_RECENTREAD".equals(channelTag)) {
				activity.titleOne = "sideflip_cl_recent";
				activity.titleTwo = "";
				activity.startTrackOnEvent(activity.titleOne, activity.titleTwo);
				if (ReaderPreferences.isBookshelfFlipClick()) {
					activity.startTrackOnEvent("bs_sideflip_cliRece", "");
				}
				Intent i = new Intent(activity.context, RecentlyReadMoreActivity.class);
				// The recent-reading screen and the personal space are the two targets that carry
				// the needUserPermission extra.
				i.putExtra("needUserPermission", true);
				activity.getNotificationDispatcher().dispatch(i);
				return;
			}

			// 跳转
			Intent i = new Intent(activity.context, MainScreen.class);
			// REORDER_TO_FRONT brings an existing MainScreen forward instead of stacking a new
			// one, and the tag extra tells it which channel to show.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("CHANNEL_TAG_KEY", channelTag);
			if ("CHANNEL_TAG_MYSPACE".equals(channelTag)) {
				activity.titleOne = "sideflip_cl_person";
				activity.titleTwo = "";
				activity.startTrackOnEvent(activity.titleOne, activity.titleTwo);
				if (ReaderPreferences.isBookshelfFlipClick()) {
					activity.startTrackOnEvent("bs_sideflip_cliPers", "");
				}
				i.putExtra("needUserPermission", true);
			}
			activity.getNotificationDispatcher().dispatch(i);
		}
	}

}
