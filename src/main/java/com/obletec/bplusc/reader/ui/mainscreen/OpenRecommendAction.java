/*
 * Login task that opens the recommend-book screen with recommend_style 1 when the menu's login
 * check runs it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.RecommendBook;

class OpenRecommendAction extends LoginTask
{
	final BookMainPage page;

	OpenRecommendAction(BookMainPage bookMainPage)
	{
		super();
		this.page = bookMainPage;
	}
	
	@Override
	public void execute()
	{
		Intent intent = new Intent(page.activity, RecommendBook.class);
		intent.putExtra("recommend_style", 1);
		page.activity.startActivity(intent);
	}
}
