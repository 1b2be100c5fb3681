/*
 * Builds a scrollable channel page from catalog data. fetchData checks the network, shows a
 * loading hint and asks CatalogInfoPresenter for the catalog of topNavigationId. MessageHandler
 * then clears the old blocks, builds new ones through BlockViewFactory and adds them to
 * contentLayout. The block list, loadState and the needsLoad and needsReload flags are
 * package-private so the handler, callback and listener classes here can read and write them
 * directly. On pause or stop the blocks are released and needsReload is set, and onResume rebuilds
 * or refetches them. Views that must follow a theme change are registered in resourceUpdaters, and
 * updateUIResource passes the change on to them.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.CatalogInfoPresenter;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.BlockViewFactory;
import com.obletec.bplusc.reader.ui.block.CMGallery;
import com.obletec.bplusc.reader.ui.block.SearchBlockView;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.view.BaseView;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BookMainPage extends MainScreenBaseView implements
		PullRefreshListener, MainScreenCallback
{
	private final String logTag = "BookMainPage";
	/**
	 * Broadcast action registered in readNavigationParams and handed to BlockViewFactory.
	 * RefreshReceiver matches the same literal, so the two strings must stay equal.
	 */
	private final static String ACTION_REFRESH = "bookmainpage.action.refresh";
	
	String topNavigationId;
	String channelNavigationId;
	private String pageId;
	SuperAbstractActivity activity;
	String bottomNavigationId;
	ScrollView rootScrollView;
	LinearLayout contentLayout;
	private ScrollView contentScrollView;
	private LayoutInflater layoutInflater;
	private HashMap navigationParams;
	PullRefreshLayout headerView;
	boolean pullRefreshing;
	
	String lastActionTag;
	CheckUpdatePresenter loader;
	String updateUrl;
	/**
	 * Callbacks that updateUIResource walks in insertion order. The header is added in the
	 * constructor, and each block is added in addBlockViews or on message 0. clearBlocks removes
	 * blocks again, and onDestroy sets the list to null.
	 */
	protected List resourceUpdaters = new ArrayList();
	ArrayList blockViews = new ArrayList();
	private LoadingDialog loadingDialog;
	/**
	 * Starts at -1 and becomes 0 only once a catalog reply has been turned into blocks. While it
	 * is 0, a failed load keeps the existing blocks and shows the cancel view only when
	 * contentLayout is empty.
	 */
	int loadState = -1;
	/**
	 * Cleared when a request is sent and set again when the loading hint is cancelled. onResume
	 * fetches while it is true, and MessageHandler drops a catalog reply that arrives while it is
	 * true.
	 */
	boolean needsLoad = true;
	/**
	 * Kept from the last fetch so MessageHandler can pass it to BlockViewFactory when the reply
	 * arrives.
	 */
	boolean forceRefresh;
	/**
	 * Points at the most recently constructed page and is cleared in onDestroy.
	 */
	private static BookMainPage current;
	private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
	/**
	 * Set when the blocks were released on pause or stop, so that onResume rebuilds them.
	 */
	private boolean needsReload = false;
	/**
	 * Search field of the last search block added; the menu's refresh action uses its window token
	 * to hide the soft keyboard.
	 */
	EditText focusEditText;
	
	protected MenuClickListener menuClickListener = new MenuClickListener(this);
	private int menuOption;
	CenterMenuPanel menuView;
	private ToolbarMenu menuData;
	private WindowManager.LayoutParams menuLayoutParams;
	private WindowManager windowManager;
	
	/**
	 * Each helper gets this page so it can reach the package-private fields. messageHandler is the
	 * one handed to the catalog presenter and to the blocks.
	 */
	private ErrorCallback retryCallback = new CancelLoadingCallback(this);
	Handler resultHandler = new ResultHandler(this);
	LoginTask recommendAction = new OpenRecommendAction(this);
	private Handler messageHandler = new MessageHandler(this);
	
	public static BookMainPage getCurrent()
	{
		return current;
	}
	
	/**
	 * The order matters. readNavigationParams sets the ids and registers the receiver, and
	 * initViews then creates headerView. The header is registered as an updater only after
	 * initViews, so the updateUIResource pass inside initViews finds an empty list.
	 */
	public BookMainPage(SuperAbstractActivity activity, HashMap hashMap)
	{
		super(activity, activity);
		this.activity = activity;
		this.navigationParams = hashMap;
		current = this;
		readNavigationParams();
		initViews();
		addResourceUpdater(headerView);
	}
	
	/**
	 * Starts UpgradeDialog with the type chosen by ResultHandler (1 for a forced update, otherwise
	 * 3) and the URL that ResultHandler stored in updateUrl.
	 */
	void openUpgradeDialog(int i)
	{
		Intent intent = new Intent(activity, UpgradeDialog.class);
		intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, i);
		intent.putExtra("update_url", updateUrl);
		activity.startActivity(intent);
	}
	
	/**
	 * Replaces blockViews with views built from the reply but does not attach them. The earlier
	 * list is overwritten without being destroyed. The reply is released after the factory has
	 * run, so callers must not use it afterwards.
	 */
	void loadBlocks(ResponseData responseData, Boolean refresh)
	{
		BlockViewFactory blockFactory = new BlockViewFactory(activity, responseData, topNavigationId,
				channelNavigationId, ACTION_REFRESH, messageHandler);
		blockViews = blockFactory.createBlockViews("BookMainPage", refresh);
		responseData.release();
	}
	
	void addResourceUpdater(MainScreenCallback callback)
	{
		resourceUpdaters.add(callback);
	}
	
	void logClick(String eventId, String label)
	{
		TrackManager.getInstance().onEvent(activity, eventId, label);
	}
	
	/**
	 * With no network it shows a toast, hides every loading hint and the header, and falls back to
	 * the cancel view. Otherwise it shows the small hint for a pull refresh or the full-page hint
	 * for other loads, both cancellable through retryCallback, and sends the catalog request;
	 * MessageHandler handles the reply.
	 */
	private void fetchData(boolean forceRefresh, boolean resend)
	{
		this.forceRefresh = forceRefresh;
		NetworkManager networkManager = NetworkManager.getInstance(activity);
		if (!networkManager.isNetworkAvailable())
		{
			Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			hideLoadingHint();
			setHeaderVisible(false);
			hideLogionLoadingHintView();
			// Once blocks are loaded (loadState 0), the cancel view appears only if nothing is on
			// screen, so a failed refresh keeps the old content visible.
			if (loadState != 0)
				showCancelView();
			else if (contentLayout.getChildCount() == 0)
				showCancelView();
		}
		else
		{
			hideLogionLoadingHintView();
			if (pullRefreshing)
				showLoadingHint(retryCallback);
			else
			{
				showLogionLoadingHintView(retryCallback);
			}
			pullRefreshing = false;
			// Cleared before the request goes out, so the reply is not discarded by
			// MessageHandler's needsLoad check.
			needsLoad = false;
			Bundle localBundle = new Bundle();
			localBundle.putSerializable("key", navigationParams);
			CatalogInfoPresenter  presenter = new CatalogInfoPresenter(activity, messageHandler);
			Bundle bundle = new Bundle();
			bundle.putString("catalogId", topNavigationId);
			// The page id is read fresh from preferences rather than taken from the pageId field.
			bundle.putString("pageId", ReaderPreferences.getLocalPageId());
			presenter.sendWithArgs(bundle);
		}
	}
	
	private void reloadData(boolean forceRefresh)
	{
		fetchData(forceRefresh, false);
	}
	
	/**
	 * Reads the three ids from the map by key, so a missing key leaves that id null. pageId is
	 * kept here so onResume can detect a changed stored page id. The receiver registered here is
	 * unregistered in onDestroy.
	 */
	private void readNavigationParams()
	{
		channelNavigationId = (String) navigationParams.get("CHANNEL_NAVIGATION_VIEW");
		topNavigationId = (String) navigationParams.get("TOP_NAVIGATION_VIEW");
		bottomNavigationId = (String) navigationParams.get("BOTTOM_NAVIGATION_VIEW");
		pageId = ReaderPreferences.getLocalPageId();
		IntentFilter refreshFilter = new IntentFilter(ACTION_REFRESH);
		activity.registerReceiver(refreshReceiver, refreshFilter);
	}
	
	/**
	 * Inflates the page layout and finds the content container. headerView, built around
	 * rootScrollView with this page as its pull listener, is the only view added to the page here.
	 */
	private void initViews()
	{
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootScrollView = (ScrollView)layoutInflater.inflate(
				R.layout.physical_main_page, null);
		contentLayout = (LinearLayout) rootScrollView
				.findViewById(R.id.book_main_page_layout);
		headerView = new PullRefreshLayout(activity, rootScrollView, this);
		updateUIResource();
		addView(headerView);
	}
	
	/**
	 * Empties contentLayout, then attaches each non-null block in list order and registers it for
	 * theme updates. The last search block with an edit text becomes focusEditText. pageId is
	 * refreshed so the check in onResume compares against the data now shown.
	 */
	final void addBlockViews()
	{
		contentLayout.removeAllViews();
		if (blockViews != null)
		{
			Iterator iterator = blockViews.iterator();
			while (iterator.hasNext())
			{
				BaseView blockView = (BaseView) iterator.next();
				if (blockView != null)
				{
					addResourceUpdater(blockView);
					contentLayout.addView(blockView.getView());
					if (blockView instanceof SearchBlockView)
					{
						if (((SearchBlockView) blockView).getSearchEditText() != null)
							focusEditText = ((SearchBlockView) blockView).getSearchEditText();
					}
				}
			}
		}
		pageId = ReaderPreferences.getLocalPageId();
		hideCancelView();
	}
	
	/**
	 * Redraws each non-null block in place without rebuilding any of them.
	 */
	final void showBlocks()
	{
		if(blockViews != null)
		{
			Iterator iterator = blockViews.iterator();
			while(iterator.hasNext())
			{
				BaseView blockView = (BaseView)iterator.next();
				if(blockView != null)
				    blockView.refreshView();
			}
		}
	}
	
	/**
	 * Builds a new menu panel on every call, with the menu set chosen by login option and skin
	 * mode. Nothing is shown here; dispatchKeyEvent attaches the panel to the window manager using
	 * menuLayoutParams.
	 */
	private void showMenu()
	{
        if(menuView != null)
        {
            menuView = null;
        }
        
        if (menuView == null)
        {
            // A login option matching neither case leaves menuOption at its previous value, which
            // is 0 on the first call.
            switch(LoginHelper.getLoginOption())
            {
	            case OPTION_LOGIN:
	            	if(ReaderPreferences.getSkinMode().equals("default"))
	            	    menuOption = 75;
	            	else
	            		menuOption = 79;
	                break;
	            case OPTION_LOGOUT:
	            	if(ReaderPreferences.getSkinMode().equals("default"))
	               	    menuOption = 76;
	            	else
	            		menuOption = 80;
	                break;
            }
            
            menuData = new ToolbarMenu();
            menuData.loadMenu(menuOption);
            menuView = new CenterMenuPanel(activity, menuData.getIcons(),
            		menuData.getTitles(), menuData.getActionIds());
            menuView.setVisibility(View.VISIBLE);
            switch (LoginHelper.getLoginOption())
            {
	            case OPTION_LOGIN:
	            	menuView.setSelectedIndex(0);
	                break;
	            case OPTION_LOGOUT:
	            	menuView.setSelectedIndex(0);
	                break;
            }
        
            windowManager = activity.getWindowManager();
            menuView.setWindowManager(windowManager);
            menuLayoutParams = new WindowManager.LayoutParams(menuView.getMenuWidth(activity),
            		-2, 0, 0, 1000, 135168, -2);
            menuLayoutParams.gravity = 81;
            menuView.setOnItemClickListener(menuClickListener);
        }
    }
	
	/**
	 * Does nothing when no dialog has been shown or the dialog is already closed.
	 */
	final void dismissLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	/**
	 * Creates a new non-cancelable dialog on every call. The update-check reply path closes it
	 * through dismissLoadingDialog.
	 */
	final void showLoadingDialog()
	{
		loadingDialog = new LoadingDialog(activity, false);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	
	/**
	 * Applies only to channel id "5". On Wi-Fi it sets the first-visit flag silently. Off Wi-Fi it
	 * shows the toast only while the flag is unset, then sets the flag, so the toast appears once.
	 */
	final void checkListenChannelWifi()
	{
		if ("5".equals(channelNavigationId))
		{
			if (NetworkManager.getInstance(activity).getNetworkType() == NetworkType.WIFI)
			{
				ReaderPreferences.setFirstInListenbookChannel(true);
				ReaderPreferences.commit();
			}
			else if (!ReaderPreferences.isFirstInListenbookChannel())
			{
				Toast.makeText(activity,
						R.string.toast_first_in_listenbook_channel,
						Toast.LENGTH_LONG).show();
				ReaderPreferences.setFirstInListenbookChannel(true);
				ReaderPreferences.commit();
			}
		}
	}
	
	/**
	 * Destroys each non-null block and removes it from resourceUpdaters before emptying the list,
	 * so updateUIResource no longer reaches destroyed views. The views stay in contentLayout until
	 * addBlockViews or message -99 removes them.
	 */
	final void clearBlocks()
	{
		if (blockViews == null || blockViews.isEmpty())
			return;
		for (int i = 0; i < blockViews.size(); i++)
		{
			if (blockViews.get(i) != null)
			{
				resourceUpdaters.remove(blockViews.get(i));
				((BaseView) blockViews.get(i)).destroy();
			}
		}
		blockViews.clear();
	}
	
	public void setHeaderVisible(boolean visible)
	{
		if(headerView != null)
		  headerView.setHeaderVisible(visible);
	}
	
	/**
	 * Marks each non-search block as above or below the first search block, in list order. For
	 * example, with [banner, search, list] the banner is marked above and the list below. With no
	 * search block, every block is marked above.
	 */
	public void updateBlocksVisibility()
	{
		boolean showHidden = false;
		
		for (int i = 0; i < blockViews.size(); i++)
		{
			if (blockViews.get(i) != null
					&& blockViews.get(i) instanceof SearchBlockView)
			{
				showHidden = true;
				continue;
			}
			if (blockViews.get(i) != null)
			{
				if (showHidden)
				{
					((BaseView) blockViews.get(i)).markBelowSearchBlock();
				}
				else
				{
					((BaseView) blockViews.get(i)).markAboveSearchBlock();
				}
			}
		}
	}
	
	/**
	 * A menu key press is consumed: it logs a tracking event, rebuilds the menu and adds the panel
	 * to the window only if the panel has no parent. Back hides the full-page loading hint before
	 * normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		boolean monitor = false;
		if (activity.getCurrentFocus() instanceof CMGallery)
		{
			// Up pressed while a gallery holds focus only requests a new layout of the content;
			// the event is still dispatched below.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
				contentLayout.requestLayout();
		}
		if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
		{
			logClick("booktown_phy_cMenu", "");
			showMenu();
            if(menuView.getParent() == null)
            {
            	windowManager.addView(menuView, menuLayoutParams);
            }
            monitor = true;
		}
		else 
		{
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
				hideLogionLoadingHintView();
			monitor = super.dispatchKeyEvent(keyEvent);
		}
		return monitor;
	}
	
	/**
	 * Reports every result code as handled.
	 */
	@Override
	public synchronized boolean handleResult(int i)
	{
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		// clearBlocks must run before resourceUpdaters is set to null, because it removes entries
		// from that list.
		clearBlocks();
		activity.unregisterReceiver(refreshReceiver);
		activity = null;
		layoutInflater = null;
		rootScrollView = null;
		contentLayout = null;
		current = null;
		resourceUpdaters = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// When blocks exist, message -99 releases them on the handler, and needsReload tells
		// onResume to rebuild them.
		if (blockViews != null && blockViews.size() > 0)
		{
			needsReload = true;
			messageHandler.sendEmptyMessage(-99);
		}
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(),2);
		imm.hideSoftInputFromInputMethod(getWindowToken(),2);
		// Search fields are made non-focusable so they do not take focus while the page is paused.
		if(blockViews != null)
		{
	    	for(int i = 0;i<blockViews.size();i++)
	    	{
	    		if(blockViews.get(i) != null && blockViews.get(i) instanceof SearchBlockView)
	    		{
	    			if(((SearchBlockView)blockViews.get(i)).getSearchEditText() != null)
	    		        ((SearchBlockView)blockViews.get(i)).getSearchEditText().setFocusable(false);
	    		}
	    	}	
	    }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		checkListenChannelWifi();
		if (contentLayout != null)
			contentLayout.requestLayout();
		// Already loaded blocks are only redrawn here; the branches below decide whether to fetch
		// or to rebuild.
		if (loadState == 0) {
			showBlocks();
		}
		// the recommend tab reloads when the stored page id has changed
		if ("1".equals(channelNavigationId)
				&& "TAB_TAG_RECOMMEND".equals(bottomNavigationId)
				&& !pageId.equals(ReaderPreferences.getLocalPageId()))
		{
			fetchData(false, true);
			if (needsReload)
			{
				// Message -99 removed every child of the page, so the header has to be added back.
				addView(headerView);
				needsReload = false;
			}
		}
		else if (needsReload)
		{
			// Released blocks are rebuilt from stored catalog data by message 0, not refetched;
			// needsLoad is cleared so no fetch follows.
			needsLoad = false;
			needsReload = false;
			showLoadingHint(retryCallback);
			messageHandler.sendEmptyMessage(0);
		}
		else
		{
			if (needsLoad)
			{
				// Covers the first load, or one cancelled earlier; it fetches with forceRefresh
				// true.
				reloadData(true);
			}
		}
	}
	
	@Override
	public void onStop()
	{
		// Releases blocks in the same way as onPause whenever any exist.
		if (blockViews != null && blockViews.size() > 0)
		{
			needsReload = true;
			messageHandler.sendEmptyMessage(-99);
		}
	}

	@Override
	public void pullRefreshStart()
	{
		// Makes fetchData show the smaller loading hint; fetchData then resets the flag.
		pullRefreshing = true;
		refresh();
	}
	
	@Override
	public void refresh()
	{
		super.refresh();
		sendRequest();
	}
	
	@Override
	public void sendRequest()
	{
		// The menu, pull-to-refresh, RefreshReceiver and RetryRequestCallback all reach this
		// method, which fetches with forceRefresh false.
		reloadData(false);
	}
	
	@Override
	public void updateUIResource()
	{
		// Applies the page background from the current theme, then forwards the call to every
		// non-null registered callback in order.
		contentScrollView = (ScrollView) rootScrollView
				.findViewById(R.id.book_main_page_scrollview);
		contentScrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		
		Iterator iterator = resourceUpdaters.iterator();
		while (iterator.hasNext())
		{
			MainScreenCallback screenCallback = (MainScreenCallback) iterator
					.next();
			if (screenCallback != null)
			{
				screenCallback.updateUIResource();
			}
		}
	}
}
