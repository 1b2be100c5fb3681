/*
 * Quit screen for the reader app. onCreate inflates the layout, initViews themes the views and
 * shows or hides the online-only section, and bindListeners routes every click to onClick. The
 * quit button runs quitApp, which pauses downloads when required, resets caches, preferences and
 * login state, pops the activity stacks and closes the database. The channel tiles reopen
 * MainScreen on a channel, and the feedback link asks for login first. Every click ends with this
 * screen finishing.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfAdvertiser;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.DatabaseHolder;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.web.JSWebView;
import com.ophone.reader.wifi.connecter.WifiConnectionChecker;
import com.beldetix.client.R;

public class ShowQuitAlert extends CMActivity implements View.OnClickListener
{

	/**
	 * 退出按钮
	 */
	private Button quitButton;

	/**
	 * 取消按钮
	 */
	private Button cancelQuitButton;

	/** 频道选择Layout */
	private LinearLayout paperChannelLayout;

	private LinearLayout bookChannelLayout;

	private LinearLayout magazineChannelLayout;

	private LinearLayout comicChannelLayout;

	private LinearLayout listenBookChannelLayout;

	private LinearLayout pictureChannelLayout;

	/** 频道选择ImageView */

	private ImageView paperChannelView;

	private ImageView bookChannelView;

	private ImageView magazineChannelView;

	private ImageView comicChannelView;

	private ImageView listenBookChannelView;

	private ImageView pictureChannelView;

	private TextView showQuitTextView;

	/** 发送反馈 TextView */
	private TextView feedbackTextView;

	/** 频道选择提示语 */
	private TextView otherTextView;

	/**
	 * Set only by the quit button. onDestroy reads it so that tracking is released only on a real
	 * quit.
	 */
	private boolean quitting;
	
	private TextView wlanCloseRemindView;

	/**
	 * Passed to LoginHelper.requireLogin when feedback is tapped.
	 */
	private LoginCallback2 loginCallback = new QuitLoginListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_quit_alert);
		
        initViews();
		
		bindListeners();
        
	}

    /**
     * Stores the search type and commits it at once. onClick always passes false, which stores
     * "electronicbook".
     */
    private void trackBookType(boolean isEntityBook) {
		if ( isEntityBook ) {
			ReaderPreferences.setSearchType("entitybook");
			ReaderPreferences.commit();
		} else {
			ReaderPreferences.setSearchType("electronicbook");
			ReaderPreferences.commit();
		}
	}

    /**
     * 界面初始化
     */
    private void initViews()
    {
        otherTextView = (TextView) findViewById(R.id.showquit_other_text);
		showQuitTextView = (TextView)findViewById(R.id.showquit_textview);
		wlanCloseRemindView = (TextView)findViewById(R.id.showquit_wlan_close_remind);
		
		quitButton = (Button) findViewById(R.id.quit);
		cancelQuitButton = (Button) findViewById(R.id.cancelquit);
		
		paperChannelLayout = (LinearLayout) findViewById(R.id.paperchannel_Layout);
		paperChannelView = (ImageView) findViewById(R.id.paperchannel_view);

		bookChannelLayout = (LinearLayout) findViewById(R.id.bookchannel_Layout);
		bookChannelView = (ImageView) findViewById(R.id.bookchannel_view);

		magazineChannelLayout = (LinearLayout) findViewById(R.id.magazinechannel_Layout);
		magazineChannelView = (ImageView) findViewById(R.id.magazinechannel_view);

		comicChannelLayout = (LinearLayout) findViewById(R.id.comicchannel_Layout);
		comicChannelView = (ImageView) findViewById(R.id.comicchannel_view);

		listenBookChannelLayout = (LinearLayout) findViewById(R.id.listenbookchannel_Layout);
		listenBookChannelView = (ImageView) findViewById(R.id.listenbookchannel_view);

		pictureChannelLayout = (LinearLayout) findViewById(R.id.picturechannel_Layout);
		pictureChannelView = (ImageView) findViewById(R.id.picturechannel_view);

        feedbackTextView = (TextView) findViewById(R.id.feedback_textview);
		

        showQuitTextView.setTextColor(ThemeResources.getColor(R.color.white));
        wlanCloseRemindView.setTextColor(ThemeResources.getColor(R.color.white));
        quitButton.setTextColor(ThemeResources.getColor(R.color.white));
        quitButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
        quitButton.setPadding(0, 0, 0, 0);
        cancelQuitButton.setTextColor(ThemeResources.getColor(R.color.show_quit_cancel_button_text_color));
        cancelQuitButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
        otherTextView.setTextColor(ThemeResources.getColor(R.color.white));
        magazineChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_magazine));
        comicChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_comic));
        listenBookChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_listenbook));
        paperChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_paper));
        pictureChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_picture));

		// The night skin gets the night variant of the book-channel icon. getSkinMode must not
		// return null here.
		if (ReaderPreferences.getSkinMode().equals("com.ophone.reader.skin.night"))
		{
			bookChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_book_night));
		}
		else
		{
			bookChannelView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_book));
		}
		
		feedbackTextView.setTextColor(ThemeResources.getColor(R.color.show_quit_feed_back_text_color));

		//非WLAN连接提示信息
		if(WifiConnectionChecker.isWlanClosed())
		{
			wlanCloseRemindView.setVisibility(View.VISIBLE);
		}
		
		// 当前是在线状态
		LinearLayout quitOnlineLayout = (LinearLayout) findViewById(R.id.quit_online_layout);
		LinearLayout blankLayout = (LinearLayout) findViewById(R.id.blank_layout);
		// When online, both layouts are shown. When offline, the online layout is removed with
		// GONE, while the blank layout is INVISIBLE and keeps its space.
		if (!ReaderPreferences.isOffline())
		{
			quitOnlineLayout.setVisibility(View.VISIBLE);
			blankLayout.setVisibility(View.VISIBLE);
		}
		// 当前是在离线状态
		else
		{
			quitOnlineLayout.setVisibility(View.GONE);
			blankLayout.setVisibility(View.INVISIBLE);
		}
		
     }
    
    /**
     * 绑定事件监听器
     */
    private void bindListeners()
    {
    	quitButton.setOnClickListener(this);

		cancelQuitButton.setOnClickListener(this);

		// 杂志频道
		magazineChannelLayout.setOnClickListener(this);

		// 动漫频道
		comicChannelLayout.setOnClickListener(this);

		// 听书频道
		listenBookChannelLayout.setOnClickListener(this);

		// 报纸频道
		paperChannelLayout.setOnClickListener(this);

		// 图片频道
		pictureChannelLayout.setOnClickListener(this);

		// 图书频道
		bookChannelLayout.setOnClickListener(this);

		// 反馈
		feedbackTextView.setOnClickListener(this);
    }
    
    /**
     * 退出应用
     */
	public void quitApp()
    {
		String strNetType = NetworkManager.getNetworkTypeName();
		boolean isDownloadWifiState = ReaderPreferences.isOfflineDownloadSetting();
		// Downloads are paused when the network type is known and is not "WIFI", or when the
		// offline-download setting is off. For example, on WIFI with the setting on, downloads
		// continue. With an unknown (null) type and the setting on, they also continue.
		if ((strNetType != null && !"WIFI".equals(strNetType)) || (!isDownloadWifiState))
		{
			// 暂停正在下载的云书架书籍
			DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(ShowQuitAlert.this, null, DownloadAction.DOWNLOAD_ALL_PAUSE);
			downloadPresenter.sendWithArgs(null);
			// 暂停正在下载的导入书籍
			DownloadContentPresenter importPresenter = new DownloadContentPresenter(ShowQuitAlert.this, null, DownloadAction.DOWNLOAD_PLUGIN_ALL_PAUSE);
			importPresenter.sendWithArgs(null);
		}

		// 清空广告列表
		BookshelfAdvertiser.reset();

		// 清空本地书管理器
        LocalFileActivity.clearState();

		// 清空搜索类型标识
		ReaderPreferences.setSearchType("electronicbook");

        // 清除下载类
		DatabaseManager.reset();
		// 清除所有的通知栏标志
		NotificationHelper.cancelAll2(ShowQuitAlert.this);
    
		// Preferences are reloaded first. The offline, book-main and first-login values are then
		// set and committed together.
		ReaderPreferences.load(ShowQuitAlert.this);

		ReaderPreferences.setOffline(true);

		ReaderPreferences.setBookBookmain(false);
			
        // 更新首次登陆标志
        ReaderPreferences.setFirstLogin(false);
		
		ReaderPreferences.commit();

		// 清理WebView缓存
		JSWebView.clearHTTPCache();

		// 重置登录信息
		LoginModel.reset();
		TrackManager.getInstance().onAppQuit();
		
		// 清空Activity栈
		SuperAbstractActivity.popAllActivity();
		
		// 销毁本地书Activity 
		if (LocalMainActivity.getInstance() != null)
		{
			LocalMainActivity.getInstance().finish();
		}
		
		// 关闭数据库连接
		DatabaseHolder.closeDatabase();

		// 关闭应用程序
		CMActivity.popAllActivity();
    }

	@Override
	public void onClick(View v)
	{
		// Every click, including quit, cancel and feedback, resets the search type to electronic
		// books first.
		trackBookType(false);
		// Set only by the channel tiles and sent to MainScreen as CHANNEL_TAG_KEY. When it stays
		// null, no activity is started.
		String channelTagString = null;
		switch (v.getId())
		{

			case R.id.quit:
			{	
				quitting = true;
				quitApp();
			}
				break;
			case R.id.bookchannel_Layout:
				startTrackOnEvent("bs_quitDialog_phy", "");
				channelTagString = "1";	
				break;
			case R.id.magazinechannel_Layout:
				startTrackOnEvent("bs_quitDialog_magaz", "");
				channelTagString = "3";
				break;
			case R.id.comicchannel_Layout:
				startTrackOnEvent("bs_quitDialog_comic", "");
				channelTagString = "2";
				break;
			case R.id.listenbookchannel_Layout:
				startTrackOnEvent("bs_quitDialog_liste", "");
				channelTagString = "5";
				break;
			case R.id.paperchannel_Layout:
				startTrackOnEvent("bs_quitDialog_paper", "");
				channelTagString = "6";
				break;
			case R.id.picturechannel_Layout:
				startTrackOnEvent("bs_quitDialog_image", "");
				channelTagString = "7";
				break;
			case R.id.feedback_textview:
				//发送反馈按钮
				startTrackOnEvent("bs_quitDialog_febac", "");
				// The feedback action waits on login through loginCallback. This screen still
				// finishes right after the request.
				LoginHelper.requireLogin(this , loginCallback);

				break;
		}
		
		if (channelTagString != null)
		{
			Intent mIntent = new Intent(ShowQuitAlert.this, MainScreen.class);
			// REORDER_TO_FRONT brings an existing MainScreen forward rather than stacking a new
			// copy.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mIntent.putExtra("CHANNEL_TAG_KEY", channelTagString);
			startActivity(mIntent);
		}
		// Reached by every click, so cancel only closes this screen.
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        boolean flag = false;
        switch ( keyCode )
        {
            // The menu key is consumed and ignored. The back key closes the screen without
            // quitting.
            case KeyEvent.KEYCODE_MENU:
                flag = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }

        return flag;
	}

	@Override
	public void startTrackOnEvent(String eventId, String label)
	{
		// Events are logged with the application context rather than this activity.
		TrackManager.getInstance().onEvent(getApplicationContext(), eventId, label);
	}
	
	@Override
	public void onDestroy ()
	{
		// TrackManager is released only after the quit button ran quitApp. Closing by any other
		// path keeps tracking alive.
		if ( quitting ) {
			TrackManager.getInstance().release();
		}
		super.onDestroy();
	}
}
