/*
 * Switches the main screen after a login attempt: a failure falls back to the bookshelf, while a
 * success highlights the newspaper tab and puts the newsstand web page in the content area.
 */
package com.obletec.bplusc.bookshelf;

import android.view.ViewGroup;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.web.NewsstandWebPage;
import com.beldetix.client.R;

class LoginStateListener implements LoginResultListener {

	final LocalMainActivity activity;

	LoginStateListener(LocalMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void loginFailed() {
		activity.showBookShelf();
	}

	@Override
	public void loginSuccess() {
		activity.newsPaperTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tab_select_bar));
		activity.bookShelfTab.setBackgroundDrawable(null);

		activity.contentLayout.removeAllViews();

		// The web page is built once, with the magazine id read from the login config, and then
		// reused; later logins only resume it.
		if (null == activity.webPage) {
			activity.webPage = new NewsstandWebPage(activity.context, activity, LocalLoginUtil.getInstance(activity)
					.getConfigValue("pub_subscription_magazine_news_id"));
		} else {
			activity.webPage.onResume();
		}
		// It is added at full size after the old content was removed above, so only this page is
		// shown.
		activity.contentLayout.addView(activity.webPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
