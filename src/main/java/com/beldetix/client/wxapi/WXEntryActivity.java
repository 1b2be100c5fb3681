/*
 * Builds a web-page share message from the launch intent, sends it through the api object, and
 * reports outcomes with toasts. onCreate reads the app id from manifest meta-data, creates api,
 * and picks one of two shapes: an app-defined share from the title, description and URL extras, or
 * a book share whose link is baseUrl plus the content id. An image at the local path resolved from
 * the big-logo extra, when the file exists, becomes a 150x150 thumbnail that compressBitmap
 * encodes as JPEG. Each onCreate path ends in finish, and so does a(b).
 */
package com.beldetix.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.logging.AppLogger;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;
import com.beldetix.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXEntryActivity extends Activity implements f {
	private String TAG = "WXEntryActivity";
	/**
	 * Intent extra keys read in onCreate; the value of SHARE_APP doubles as the fromWhere value
	 * that selects the app-defined share.
	 */
	public static String BOOK_NAME = "book_name";
	public static String CONTENT_ID = "content_id";
	public static String BIG_LOGO = "big_logo";
	public static String SHARE_TYPE = "share_type";
	public static String SHARE_TO_WX = "share_to_wx";
	public static String SHARE_KEY_WORD = "share_key_word";
	public static String SHARE_TITLE = "share_title";
	public static String SHARE_DESCRIPTION = "share_description";
	public static String SHARE_URL = "share_url";
	public static String SHARE_APP = "share_app";

	private final String baseUrl = "http://wap.obletec.com/r/l/v.jsp?bid=";

	private e api;

	private String appId;
	private final String appIdKey = "wx_app_id";

	/**
	 * 获得appId
	 * 
	 * @return
	 */
	private String getAppId() {
		// Stays empty when the package lookup fails or there is no meta-data; a missing key gives
		// null from getString.
		String appId = "";
		String packageName = getPackageName();
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				appId = appInfo.metaData.getString(appIdKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appId;
	}

	private String getDescription(String bookName) {
		return getResources().getString(R.string.wx_description_part1)
				+ bookName
				+ getResources().getString(R.string.wx_description_part2);
	}

	private void shareWebpage(String title, String description, Bitmap map,
			String wapAddress, ShareType type) {
		Bitmap thumb = null;
		if (map != null) {
			thumb = Bitmap.createScaledBitmap(map, 150, 150, true);
			// createScaledBitmap may hand back the source bitmap itself
			if (thumb != map) {
				map.recycle();
			}
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wapAddress;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			// compressBitmap is told to recycle thumb after encoding, so thumb must not be used
			// afterwards.
			msg.thumbData = compressBitmap(thumb, true);
		}
		j req = new j();
		req.a = String.valueOf(System.currentTimeMillis());
		req.b = msg;
		// 判断发送的目的地
		req.c_3 = ShareType.SHARE_TO_FRIEND == type ? 0 : 1;
		// The destination value set just above is 0 only for SHARE_TO_FRIEND; any other type, null
		// included, gives 1.
		AppLogger.error(TAG, "req.transaction = " + req.a
				+ ",req.message= " + req.b + ",req.scene="
				+ req.c_3);
		boolean isSend = api.a(req);

		AppLogger.error(TAG, "wx isSend = " + isSend);

		if (!isSend) {
			Toast.makeText(this,
					getResources().getString(R.string.wx_share_fail),
					Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	private String fromWhere = "";
	private String shareTitle = "";
	private String shareDescription = "";
	private String shareUrl = "";
	private String bookName = "";
	private String contentId = "";
	private String shareWord = "";
	private String bigLogo = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
		Intent intent = this.getIntent();
		appId = getAppId();
		api = n.a(this, appId, true);
		if (!api.a()) {
			Toast.makeText(
					this,
					getResources().getString(R.string.wx_is_not_installed),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		api.a(appId);
		// The intent is handed to api before the SHARE_TO_WX check, so launches that are not share
		// requests still pass through it, with this activity passed as the second argument.
		api.a(intent, this);
		//根据intent传过来的信息，判断是否是分享到微信
		boolean isShareToWX = intent.getBooleanExtra(SHARE_TO_WX,false);
		if(!isShareToWX){
			finish();
			return;
		}
		fromWhere = intent.getStringExtra(SHARE_APP);
		ShareType type = (ShareType) intent.getSerializableExtra(SHARE_TYPE);
		String localPath=null;
		Bitmap map = null;
		bigLogo=intent.getStringExtra(BIG_LOGO);
		localPath = DownloadHelper.getInstance().resolveLocalPath(bigLogo);
		AppLogger.debug(TAG,"fromWhere:"+fromWhere+", type:"+type+", bigLog:"+bigLogo+",localPath:"+localPath);
		// The bitmap stays null if the path is empty, the file is missing, or decoding throws or
		// returns null.
		if (localPath != null && !"".equals(localPath)) {
			try {
				File f=new File(localPath);
				if(f.exists()){
					map = BitmapFactory.decodeFile(localPath);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		if(fromWhere!=null&&SHARE_APP.equals(fromWhere)){
			shareTitle = intent.getStringExtra(SHARE_TITLE);
			shareDescription = intent.getStringExtra(SHARE_DESCRIPTION);
			shareUrl = intent.getStringExtra(SHARE_URL);
			String wapAddress = shareUrl;
			// Only the title is required here; a null description or URL is passed on unchanged,
			// and a missing image just means no thumbnail.
			if(shareTitle==null){
				Toast.makeText(
						this,
						getResources().getString(R.string.wx_share_fail),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			shareWebpage(shareTitle,shareDescription,map,wapAddress,type);
		}else{
			bookName = intent.getStringExtra(BOOK_NAME);
			contentId = intent.getStringExtra(CONTENT_ID);
			shareWord = intent.getStringExtra(SHARE_KEY_WORD);
			String wapAddress = baseUrl + contentId;
			AppLogger.debug(TAG,"mBookName:"+bookName+", mContentId:"+contentId+", mShareWord:"+shareWord+",wapAddress:"+wapAddress+",map:"+map);
			// The resource-based description always comes first; a non-empty share word is
			// appended on a new line.
			if(shareWord==null||shareWord.equals("")){
				shareWord = getDescription(bookName);
			}else{
				shareWord = getDescription(bookName)+"\n"+shareWord;
			}
			// Unlike the app-defined share, a book share also needs the logo bitmap; without it
			// the failure toast is shown instead of sending.
			if (bookName==null || contentId==null||map==null) {
				AppLogger.debug(TAG,"mBookName == null || mContentId == null || map == null");
				Toast.makeText(
						this,
						getResources().getString(R.string.wx_share_fail),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			shareWebpage(bookName,shareWord,map,wapAddress,type);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces what getIntent returns; onCreate has already read the earlier intent, and
		// nothing here reprocesses the new one.
		setIntent(intent);
	}

	@Override
	public void a(com.tencent.mm.sdk.openapi.a_2 req) {
	}

	@Override
	public void a(b resp) {
		int result = 0;

		// Response codes map to toasts: 0 success, -2 cancel, -1, -3 and -4 failure, -5
		// unsupported; any other code shows nothing, and every code finishes the activity.
		switch (resp.a) {
		case 0:
			result = R.string.wx_share_success;
			Toast.makeText(this, getResources().getString(result),
					Toast.LENGTH_SHORT).show();
			break;
		case -2:
			result = R.string.wx_share_cancel;
			Toast.makeText(this, getResources().getString(result),
					Toast.LENGTH_SHORT).show();
			break;
		case -4:
		case -3:
		case -1:
			result = R.string.wx_share_fail;
			Toast.makeText(this, getResources().getString(result),
					Toast.LENGTH_SHORT).show();
			break;
		case -5:
			result = R.string.wx_is_unspport;
			Toast.makeText(this, getResources().getString(result),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		finish();
	}
	
	public byte[] compressBitmap(Bitmap srcBitmap, boolean recyleSrc) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Target size in bytes; quality drops by 3 from 100 while the output is at least this
		// large.
		long length = 32768;
		int quality = 100;
		while (true) {
			boolean result = srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality,
					baos);
			AppLogger.debug(TAG, "compress ret: " + result);
			// Stops as soon as the output is under 32768 bytes or compress reports failure,
			// keeping whatever the stream holds.
			if (baos == null || baos.size() < length || !result) {
				break;
			}
			// Qualities run 100, 97, ... 13, 10; at 10 the loop stops even if the output is still
			// too large, so at most 31 attempts are made.
			if (quality > 10) {
				baos.reset();
				quality = quality - 3;
			} else {
				break;
			}
		}
		// The source is recycled only after the last compress call, so callers passing true must
		// not touch it again.
		if (recyleSrc) {
			srcBitmap.recycle();
		}
		byte[] resultByte = baos.toByteArray();
		AppLogger.debug(TAG, "result length:" + resultByte.length);
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultByte;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
