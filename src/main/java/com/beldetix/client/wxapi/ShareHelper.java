/*
 * Pass-through activity for VIEW intents: onCreate handles the launch intent and finishes at once.
 * Without a url query parameter the local bookshelf is brought forward; with one, CommonWebPage
 * opens it directly, or, when LocalMainActivity.getInstance() returns null, the bookshelf is
 * started carrying the page intent as an extra.
 */
package com.beldetix.client.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.web.CommonWebPage;

public class ShareHelper extends CMActivity{
	public static String WAKEUP_INTENT_KEY = "wx_wakeipIntent";
	private String url;
	private void handleIntent(Intent intent) {

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			url = uri.getQueryParameter("url");
			if (url == null) {
				// 打开本地书架
				Intent shelfIntent = new Intent(this, LocalMainActivity.class);
				shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(shelfIntent);
			} else {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://"+url;
				}
				if(LocalMainActivity.getInstance()==null){
					// 打开本地书架
					Intent shelfIntent = new Intent(this, LocalMainActivity.class);
					shelfIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					shelfIntent.putExtra("SMS",true);
					shelfIntent.putExtra("URL", url);
					
					Intent webPageIntent = new Intent(getApplicationContext(),CommonWebPage.class);
					webPageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					webPageIntent.putExtra("isFromNotice",false);
					webPageIntent.putExtra("URL", url);
					
					webPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					webPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					webPageIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					shelfIntent.putExtra("SMS_wakeupintent", webPageIntent);
					this.startActivity(shelfIntent);
				}else {
					//通过url打开网页或活动
					Intent intentCommonWeb=getIntent().setClass(this,CommonWebPage.class);
					// getIntent().setClass above changes this activity's own intent in place and
					// returns it, so the original data and extras go along with the added URL.
					Intent commonWedIntent= intentCommonWeb.putExtra("URL", url);
					startActivity(commonWedIntent);
				}
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		finish();
	}

	
}
