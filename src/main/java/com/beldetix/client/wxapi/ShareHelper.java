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
				Intent intentshuJia = new Intent(this, LocalMainActivity.class);
				intentshuJia.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intentshuJia);
			} else {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://"+url;
				}
				if(LocalMainActivity.getInstance()==null){
					// 打开本地书架
					Intent intentshuJia = new Intent(this, LocalMainActivity.class);
					intentshuJia.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intentshuJia.putExtra("SMS",true);
					intentshuJia.putExtra("URL", url);
					
					Intent alarmIntent = new Intent(getApplicationContext(),CommonWebPage.class);
					alarmIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					alarmIntent.putExtra("isFromNotice",false);
					alarmIntent.putExtra("URL", url);
					
					alarmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					alarmIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intentshuJia.putExtra("SMS_wakeupintent", alarmIntent);
					this.startActivity(intentshuJia);
				}else {
					//通过url打开网页或活动
					Intent intentCommonWeb=getIntent().setClass(this,CommonWebPage.class);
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
