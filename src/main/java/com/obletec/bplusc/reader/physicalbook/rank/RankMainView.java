/*
 * Shows a ranking screen: three spinners choose a provider (cp), a rank standard and a time range,
 * and a pull-to-refresh list below them shows the matching rows, 20 per page and at most five
 * pages. requestRankData sends a CpRankPresenter request with null parameters.
 * requestSpecifiedRank, requestNextPage and an upward swipe in dispatchTouchEvent send
 * CpSpecifiedRankPresenter requests built from cpId, rankStandardId, rankType, start and count.
 * Every presenter reports to resultHandler. The setup*Spinner methods rebuild the spinners from
 * cpList, and refreshList rebuilds the list from rankList and totalCount. Flags such as loading,
 * appending and released carry state between these calls, and imageUris is static, so all
 * instances share it.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.presenter.CpRankPresenter;
import com.obletec.bplusc.presenter.CpSpecifiedRankPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenBaseView;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankMainView extends MainScreenBaseView implements
		AdapterView.OnItemSelectedListener, PullRefreshListener {
	/**
	 * Log tag used by releaseResources.
	 */
	private final String tag = "RankMainCp";
	private LayoutInflater inflater;
	
	/**
	 * Each element is cast to RankCpItem; it is the only source for all three spinners.
	 */
	ArrayList cpList;
	/**
	 * Provider ids, kept index-parallel with cpLabels so a spinner position maps back to an id.
	 */
	ArrayList cpNames;
	/**
	 * First two characters of each provider name, shown as the spinner text.
	 */
	private ArrayList cpLabels;
	ArrayList typeNames;
	private ArrayList typeLabels;
	/**
	 * Time ids, parallel to timeLabels; unlike the other two label lists, timeLabels holds full
	 * names.
	 */
	ArrayList timeNames;
	private ArrayList timeLabels;
	
	private ArrayAdapter cpAdapter;
	private ArrayAdapter typeAdapter;
	private ArrayAdapter timeAdapter;
	
	private Spinner cpSpinner;
	private Spinner typeSpinner;
	private Spinner timeSpinner;
	LinearLayout rankMainLayout;
	private LinearLayout dataLayout;
	
	private View footerView;
	RankAdapter listAdapter;
	private BlockListView listView;

	private View moreView;
	
	private PullRefreshLayout contentView;
	/**
	 * Rows handed to RankAdapter; comparing its size with totalCount decides whether another page
	 * may be requested.
	 */
	ArrayList rankList;
	/**
	 * Elements are cast to RankViewHolder; releaseResources detaches their icon bitmaps.
	 */
	ArrayList loadedViews;
	private LoadingDialog loadingDialog;

	/**
	 * Rows per page; the next page starts at pageIndex * pageSize + 1, so pageIndex 2 gives start
	 * 41.
	 */
	private final int pageSize = 20;
	boolean ready = true;
	boolean loading = false;
	boolean pullLoading = false;
	/**
	 * Starts true so the first onResume fetches data; requestRankData sets it again when the
	 * network is down, and onStop skips its message while it is true.
	 */
	boolean networkUnavailable = true;
	/**
	 * True while a next-page request is outstanding; refreshList then notifies the adapter instead
	 * of resetting it, and the swipe path will not send a second request.
	 */
	boolean appending = false;
	boolean requestPending = false;
	/**
	 * Gates swipe paging in dispatchTouchEvent; it starts false.
	 */
	boolean pullEnabled = false;
	/** False for a second after a finger lifts from a spinner, so repeat taps are dropped. */
	boolean touchDelay = true;
	boolean firstLoad = true;

	/**
	 * Holds the most recently constructed view.
	 */
	private static RankMainView instance;
	private TextView emptyView;

	/**
	 * Shared 200 by 200 layout params.
	 */
	public static final LayoutParams defaultLayoutParams = new LayoutParams(200,
			200);
	/**
	 * Set by releaseResources; onResume then shows the hint and posts message 0 to resultHandler.
	 */
	boolean released = false;
	/**
	 * Chooses which loading hint requestRankData shows, and is cleared there after use.
	 */
	boolean pullRefreshing = false;
	/**
	 * Built by buildCacheKey from the current selection.
	 */
	private String cacheKey;
	String cpId = "";
	String rankStandardId = "";
	/**
	 * The pending ids below are copied into the live selection by refreshSelections.
	 */
	String pendingCpId = "";
	String pendingRankStandardId = "";
	String rankType = "";
	String pendingRankType = "";
	/**
	 * 1-based index of the first row requested.
	 */
	int start = 1;
	/**
	 * Total rows the server reports; zero switches refreshList to the empty view.
	 */
	int totalCount = 0;
	/**
	 * Pages loaded so far; paging stops once it reaches 5.
	 */
	int pageIndex = 1;
	/**
	 * Makes refreshSelections rebuild the cp (1), type (2) or time (3) spinner; any other value
	 * only copies the pending ids.
	 */
	int rankMode = 0;
	
	/**
	 * Static map from referer to image Uri, shared by every instance and emptied by onDestroy.
	 */
	public static HashMap imageUris = new HashMap();
	private int loginOption = 0;
	private ToolbarMenu popupHelper;
	CenterMenuPanel popupView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams popupParams;
	private float touchStartY = 0;

	/**
	 * Replaced by the map the constructor receives and cleared on every onResume.
	 */
	private HashMap cacheMap = new HashMap();
	String updateUrl;

	CheckUpdatePresenter presenter;

	/**
	 * MainScreenCallback entries that updateUIResource forwards theme changes to; it becomes null
	 * after releaseResources.
	 */
	protected List callbacks = new ArrayList();
	protected OnClickListener moreClickListener = new MoreClickListener(this);
	private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
	protected OnClickListener menuClickListener = new MenuClickListener(this);
	
	Handler responseHandler = new ResponseHandler(this);
	LoginCallback2 loginCallback = new LoginStatusCallback(this);
	private OnTouchListener touchListener = new TouchDelayListener(this);

	ErrorCallback errorCallback = new RankErrorCallback(this);
	SuperAbstractActivity activity;
	FrameLayout self;
	
	/**
	 * Receives the results of every presenter request this view sends.
	 */
	Handler resultHandler = new ResultHandler(this);

	public static void clearImageUris() {
		imageUris.clear();
	}

	public static void putImageUri(String referer, Uri uri) {
		imageUris.put(referer, uri);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu key opens the popup menu window
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				showPopupMenu();
				// showPopupMenu builds a new panel each time, so only that unattached panel is
				// added to the window.
				if (popupView.getParent() == null) {
					windowManager.addView(popupView, popupParams);
				}
			}
			// The menu key is consumed on both down and up and never reaches the superclass.
			return true;
		}
		
		// On back the login hint is hidden and the event still passes on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hideLogionLoadingHintView();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Stores activity before createMoreView runs, because createMoreView inflates through that
	 * field. loading starts true, and the cancel view is shown until refreshList finds rows.
	 */
	public RankMainView(SuperAbstractActivity activity, HashMap cacheMap) {
		super(activity, activity);
		this.activity = activity;
		self = this;
		this.cacheMap = cacheMap;
		loading = true;
		ready = true;
		pageIndex = 1;
		footerView = createMoreView();
		cpNames = new ArrayList();
		cpLabels = new ArrayList();
		typeNames = new ArrayList();
		typeLabels = new ArrayList();
		timeNames = new ArrayList();
		timeLabels = new ArrayList();
		
		removeAllViews();
		instance = this;

		showCancelView();
	}

	private void addUpdatableView(MainScreenCallback callback) {
		callbacks.add(callback);
	}

	/**
	 * For cpId "a", rankStandardId "b" and rankType "c", the first page (start 1) gives
	 * "a_b_c_null" and any later page gives "a_b_c".
	 */
	void buildCacheKey() {
		if (start == 1) {
			cacheKey = (new StringBuilder()).append(cpId).append("_")
					.append(rankStandardId).append("_").append(rankType)
					.append("_").append("null").toString();
			return;
		} else {
			cacheKey = (new StringBuilder()).append(cpId).append("_")
					.append(rankStandardId).append("_").append(rankType)
					.toString();
			return;
		}
	}

	/**
	 * Null is ignored, so refreshSelections can pass unset pending values without clearing the
	 * current id; the other two setters behave the same way.
	 */
	private void setCpId(String cpId) {
		if (cpId != null)
			this.cpId = cpId;
	}

	final void setRankType(String rankType) {
		if (rankType != null)
			this.rankType = rankType;
	}

	private void setRankStandardId(String rankStandardId) {
		if (rankStandardId != null)
			this.rankStandardId = rankStandardId;
	}

	/**
	 * Must run before the spinner setup methods, which use the spinner fields found here.
	 * initSpinnerStyles comes after the inflate because it looks the spinners up in
	 * rankMainLayout. contentView is registered as a callback so theme updates reach it.
	 */
	final void initViews() {
		inflater = LayoutInflater.from(activity);
		rankMainLayout = (LinearLayout) inflater.inflate(
				R.layout.rank_main_list, null);
		dataLayout = (LinearLayout) inflater.inflate(R.layout.rank_main_data,
				null);
		
		listView = (BlockListView) dataLayout.findViewById(R.id.rank_detail_list);
		contentView = new PullRefreshLayout(activity, dataLayout, listView, this);
		
		rankMainLayout.addView(contentView);
		addUpdatableView(contentView);
		initSpinnerStyles();
		
		emptyView = (TextView) rankMainLayout.findViewById(R.id.loading_data_empty_view1);
		emptyView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		if(emptyView !=null)
		   emptyView.setVisibility(View.GONE);
		// The provider spinner is set not clickable, while the type spinner is made visible.
		cpSpinner.setClickable(false);
		if (typeSpinner != null)
			typeSpinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Also called from updateUIResource to reapply theme drawables; an exception is printed and
	 * skips the remaining styling lines instead of propagating.
	 */
	private void initSpinnerStyles() {
		try {
			setBackgroundColor(ThemeResources
					.getColor(R.color.background_color_oct));
			cpSpinner = (Spinner) rankMainLayout.findViewById(R.id.leftspinner);
			cpSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.left_rank_spinner));
			typeSpinner = (Spinner) rankMainLayout.findViewById(R.id.rightspinner);
			typeSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_dropdown1));
			
			
			timeSpinner = (Spinner) rankMainLayout.findViewById(R.id.timespinner);
			timeSpinner.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_dropdown1));
			LinearLayout listLayout= (LinearLayout) rankMainLayout.findViewById(R.id.ranklist_view_layout1);
			listLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_navigation_background));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter is created the first time rows exist and reused through setItems afterwards.
	 * Zero totalCount hides the list, shows the empty view and resets paging; otherwise the list
	 * is shown and the footer and adapter are updated.
	 */
	final void refreshList() {
		if (listView != null) {
			listView.setFocusable(false);
		}
		applyDivider();
		if (listAdapter == null && rankList != null && rankList.size() > 0) {
			listAdapter = new RankAdapter(this, activity, rankList, 0x00000001, 0x00000001);
		}else if(rankList.size() > 0){
			listAdapter.setItems(rankList, 0x00000001, 0x00000001);
		}
		if (totalCount == 0) {
			if (loadedViews != null && loadedViews.size() > 0) {
				loadedViews.clear(); 
			}
			pageIndex = 1;
			appending = false;
			if ((listView != null) && (emptyView != null)) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			hideCancelView();
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			// The "more" footer is shown only while further pages remain
			if (rankList != null && rankList.size() > 0 && listView != null && footerView != null
					&& totalCount > rankList.size() && pageIndex < 5) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				listView.addFooterView(footerView);
			} else if (listView != null && footerView != null && listView.getFooterViewsCount() > 0){
				listView.removeFooterView(footerView);
			}
			
			// Appended rows only need a notify, which keeps the scroll position; a fresh load sets
			// the adapter again, which rebinds from the top.
			if (appending) {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				appending = false;
			} else {
				if (loadedViews != null && loadedViews.size() > 0) {
					loadedViews.clear();
				}
				if (listView != null && listAdapter != null) {
					listView.setAdapter(listAdapter);
				}
			}
			if (listView != null) {
				listView.setOnScrollListener(scrollListener);
			}
		}
      
	}
	/**
	 * Rebuilds the provider lists from cpList, skipping items with a null info, id or name.
	 */
	final void setupCpSpinner() {
		try {
			if (cpNames != null) {
				cpNames.clear();
			}
			if (cpLabels != null) {
				cpLabels.clear();
			}
			if (cpList != null && cpList.size() > 0) {
				for (int i = 0; i < cpList.size(); i++) {
					if (cpNames != null && cpLabels != null && ((RankCpItem)cpList.get(i)).getCpInfo()!= null
							 && ((RankCpItem)cpList.get(i)).getCpInfo().getId() != null 
							 && ((RankCpItem)cpList.get(i)).getCpInfo().getName() != null){
					
						cpNames.add(((RankCpItem)cpList.get(i)).getCpInfo().getId());
						cpLabels.add(((RankCpItem)cpList.get(i)).getCpInfo().getName()
								.substring(0, 0x00000002));
					}
				}
			}
			if (cpSpinner != null) {
				cpSpinner.setFocusable(false);
				cpSpinner.setPromptId(R.string.RankCp);
			}
			if (cpLabels != null) {
				cpAdapter = new ArrayAdapter(activity,
						R.layout.simple_spinner_item_rank, cpLabels);
			}
			if (cpAdapter != null) {
				cpAdapter
						.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			}
			if (cpSpinner != null && cpAdapter != null) {
				cpSpinner.setAdapter(cpAdapter);
			}
			// An empty cpId takes the first id and keeps position 0. Otherwise cpId is matched
			// ignoring case; if no id matches, position 0 is shown but cpId keeps its value.
			int selected = 0;
			if (cpId.equalsIgnoreCase("") || cpNames == null || cpNames.size() <= 0) {
				if (cpNames != null && cpNames.size() > 0) {
					setCpId((String)cpNames.get(0));
				}
			} else {
				int j = 0;
				do {
					if (j >= cpNames.size())
						break;
					if (((String)cpNames.get(j)).equalsIgnoreCase(cpId)) {
						selected = j;
						break;
					}
					j++;
				} while (true);
			}
			if (cpSpinner != null) {
				// Passing false selects without animation; the touch and selection listeners are
				// attached only after this initial selection.
				cpSpinner.setSelection(selected, false);
			}
			cpSpinner.setOnTouchListener(touchListener);
			cpSpinner.setOnItemSelectedListener(new CpSelectedListener(this));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Lists only the rank types of the item whose id equals cpId, so cpId must already be settled,
	 * as setupCpSpinner does. Labels are cut to two characters.
	 */
	final void setupTypeSpinner() {
		
		try {
			if (typeNames != null) {
				typeNames.clear();
			}
			if (typeLabels != null) {
				typeLabels.clear();
			}
			if (cpList != null && cpList.size() > 0) {
				for (int i = 0; i < cpList.size(); i++) {
					if (!((RankCpItem)cpList.get(i)).getCpInfo().getId().equalsIgnoreCase(cpId) ||
							((RankCpItem)cpList.get(i)).getRankTypes().size() <= 0)
						continue;
					for (int j = 0; j < ((RankCpItem)cpList.get(i)).getRankTypes().size(); j++) {
						if (typeNames != null && typeLabels != null && ((RankTypeItem)((RankCpItem)cpList.get(i)).getRankTypes().get(j)).getId() != null
								&& ((RankTypeItem)((RankCpItem)cpList.get(i)).getRankTypes().get(j)).getName() != null ) {
							typeNames.add(((RankTypeItem)((RankCpItem)cpList.get(i)).getRankTypes().get(
									j)).getId());
							typeLabels.add(((RankTypeItem)((RankCpItem)cpList.get(i)).getRankTypes().get(
									j)).getName().substring(0, 2));
						}
					}
				}
			}
			if (typeSpinner != null) {
				typeSpinner.setFocusable(false);
				typeSpinner.setPromptId(R.string.RankCpType);
			}
			if (typeLabels != null) {
				typeAdapter = new ArrayAdapter(activity,
						R.layout.simple_spinner_item_rank, typeLabels);
				typeAdapter
						.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			}
			if (typeSpinner != null && typeAdapter != null) {
				typeSpinner.setAdapter(typeAdapter);
			}
			// The chosen id is always written back to rankStandardId. With typeNames ["t1","t2"],
			// "T2" selects 1 and stores "t2", while an unmatched value falls back to "t1".
			int selected = 0;
			if (!rankStandardId.equalsIgnoreCase("") && typeNames != null && typeNames.size() > 0) {
				int j = 0;
				do {
					if (j >= typeNames.size())
						break;
					if (typeNames.get(j) != null &&
							((String)typeNames.get(j)).equalsIgnoreCase(rankStandardId)) {
						selected = j;
						break;
					}
					j++;
				} while (true);
			}
			if (typeNames.get(selected) != null) {
				setRankStandardId((String)typeNames.get(selected));
			}
			if (typeSpinner != null) {
				typeSpinner.setSelection(selected, false);
			}
			typeSpinner.setOnTouchListener(touchListener);
			typeSpinner.setOnItemSelectedListener(new TypeSelectedListener(this));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Lists only the time ranges of the item whose id equals cpId, skipping entries with a null id
	 * or name.
	 */
	final void setupTimeSpinner() {
		try {
			int selected = 0;
			if (timeNames != null) {
				timeNames.clear();
			}
			if (timeLabels != null) {
				timeLabels.clear();
			}
			if (cpList != null && cpList.size() > 0) {
				for (int i = 0; i < cpList.size(); i++) {
					if (((RankCpItem)cpList.get(i)).getCpInfo() == null
							 || ((RankCpItem)cpList.get(i)).getCpInfo().getId() == null 
							 || !cpId.equalsIgnoreCase(((RankCpItem)cpList.get(i)).getCpInfo().getId())){
						continue;
					}
					if (((RankCpItem)cpList.get(i)).getRankTimes().size() > 0) {
						for (int m= 0; m <  ((RankCpItem)cpList.get(i)).getRankTimes().size(); m++) { 
							if (((RankTimeItem)((RankCpItem)cpList.get(i)).getRankTimes().get(m)).getId()!= null 
									&& ((RankTimeItem)((RankCpItem)cpList.get(i)).getRankTimes().get(m)).getName() != null) {
								timeNames.add(((RankTimeItem)((RankCpItem)cpList.get(i)).getRankTimes().get(m)).getId());
								timeLabels.add(((RankTimeItem)((RankCpItem)cpList.get(i)).getRankTimes().get(m)).getName());
							}
						}
					}
				}
				// The prompt, adapter and spinner binding are refreshed only when cpList has
				// items.
				if (timeSpinner != null) {
					timeSpinner.setFocusable(false);
					timeSpinner.setPromptId(R.string.RankTime);
				}
				if (timeLabels != null) {
					timeAdapter = new ArrayAdapter(activity,
							R.layout.simple_spinner_item_rank, timeLabels);
				}
				if (timeAdapter != null) {
					timeAdapter
							.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				}
				if (timeSpinner != null) {
					timeSpinner.setAdapter(timeAdapter);
				}
			}
			// The first time entry becomes rankType only when rankType is empty. Otherwise an
			// unmatched rankType is kept while position 0 is shown.
			if(rankType.equalsIgnoreCase("") ||  timeNames == null || timeNames.size() <= 0){
				if(timeNames != null && timeNames.size() > 0){
					setRankType((String)timeNames.get(0));
				}
			}else{
			    int  j = 0;
				while(true){ 
					if(j >= timeNames.size())
						break;
				    if(((String)timeNames.get(j)).equalsIgnoreCase(rankType)){
				    	selected = j;
				    	break;
				    }
				      j++;
				}
			}
			if (timeSpinner != null) {
				timeSpinner.setSelection(selected, false);
			}
			timeSpinner.setOnTouchListener(touchListener);
			timeSpinner.setOnItemSelectedListener(new TimeSelectedListener(this));
		}catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * A new dialog is made on each call, and the back key cannot dismiss it.
	 */
	final void showLoading() {
		loadingDialog = new LoadingDialog(activity, false);
		loadingDialog.setBackCancelable(false);
		loadingDialog.showDialog();
	}

	/**
	 * Does nothing when no dialog exists or none is showing.
	 */
	final void hideLoading() {
		if (loadingDialog == null || !loadingDialog.isDialogShowing())
			return;
		else {
			loadingDialog.dismissDialog();
			return;
		}
	}

	/**
	 * Opens UpgradeDialog with the given type and the current updateUrl.
	 */
	final void startUpgrade(int i) {
		Intent intent = new Intent(activity, UpgradeDialog.class);
		intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, i);
		intent.putExtra("update_url", updateUrl);
		activity.startActivity(intent);
	}

	/**
	 * The menu type depends on the login option and on whether the theme name is "default"; both
	 * login options preselect the first item. The panel and its window params are rebuilt on every
	 * call.
	 */
	private void showPopupMenu() {
		popupView = null;
		switch (LoginHelper.getLoginOption()) {
		case OPTION_LOGIN:
			if (ReaderPreferences.getThemeName().equals("default")) {
				loginOption = 75;
			} else {
				loginOption = 79;
			}
            break;
		case OPTION_LOGOUT:
			if (ReaderPreferences.getThemeName().equals("default")) {
				loginOption = 76;
			} else {
				loginOption = 80;
			}
			break;
		default:
			break;
		}

		popupHelper = new ToolbarMenu();
		popupHelper.setMenuType(loginOption);
		popupView = new CenterMenuPanel(activity, popupHelper.getIcons(),
				popupHelper.getTitles(), popupHelper.getItemIds());
		popupView.setVisibility(View.VISIBLE);
		switch (LoginHelper.getLoginOption()) {
		case OPTION_LOGIN:
			popupView.setSelectedItem(0);
			break;
		case OPTION_LOGOUT:
			popupView.setSelectedItem(0);
			break;
		default:
			break;
		}
		windowManager = activity.getWindowManager();
		popupView.setWindowManager(windowManager);
		popupParams = new WindowManager.LayoutParams(popupView.getPanelWidth(activity),
				-2, 0, 0, 1000, 0x00021000, -2);
		popupParams.gravity = 0x51;
		popupView.setOnItemClickListener(menuClickListener);
	}

	/**
	 * Replaces the divider with a 1-pixel themed colour only when the list already has a divider.
	 */
	private void applyDivider() {
		if (listView != null) {
			if (listView.getDivider() != null) {
				listView.setDivider(new ColorDrawable(
						ThemeResources.getColor(R.color.cacheColorHint)));
				listView.setDividerHeight(1);
			}
		}
	}

	/**
	 * Needs moreView, which createMoreView inflates before calling this.
	 */
	private void applyMoreStyle() {
		moreView.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.list_item_bg));
		TextView textview = (TextView) moreView.findViewById(R.id.more);
		textview.setText(R.string.more_content);
		textview.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
	}

	/**
	 * With no network it shows a toast, hides both hints, stops the pull animation and sets
	 * networkUnavailable, so the next onResume retries.
	 */
	public void requestRankData(boolean isCache) {
		if (!NetworkManager.getInstance(activity).isNetworkAvailable()) {
			Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			hideLoadingHint();
			hideLogionLoadingHintView();
			setContentLoading(false);
			networkUnavailable = true;
			return;
		}
		if (pullRefreshing) {
			showLoadingHint(errorCallback);
		} else {
			showLogionLoadingHintView(errorCallback);
		}
		// Resets paging flags so the answer is treated as a fresh load, not an append.
		pullRefreshing = false;
		loading = true;
		appending = false;
		requestPending = false;
		
		CpRankPresenter presenter = new CpRankPresenter(activity, resultHandler);
		Bundle params = new Bundle();
		params.putString("cpId", null);
		params.putString("rankStandardId", null);
		params.putString("count", null);
		presenter.sendRequest(params);
	}
	
	/**
	 * Inflates the footer used by refreshList; a tap on it goes to moreClickListener.
	 */
	public View createMoreView() {
		moreView = (LinearLayout) ((LayoutInflater) activity
				.getSystemService("layout_inflater")).inflate(
				R.layout.rankmain_item_more, null);
		applyMoreStyle();
		moreView.setClickable(true);
		moreView.setFocusable(false);
		moreView.setOnClickListener(moreClickListener);
		return moreView;
	}

	/**
	 * Releases the popup panel and helper; clearing the static image map affects every instance.
	 */
	@Override
	public void onDestroy() {
		if (popupView != null) {
			popupView.release();
			popupView = null;
		}
		if (popupHelper != null) {
			popupHelper.release();
			popupHelper = null;
		}
		clearImageUris();
	}

	@Override
	public synchronized boolean handleResult(int result) {
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			ContextMenu.ContextMenuInfo contextmenuinfo) {
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		return;
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}

	/**
	 * A resume after a network failure fetches everything again. A resume after releaseResources
	 * instead posts message 0 so resultHandler can rebuild the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		cacheMap.clear();
		hideLogionLoadingHintView();
		if (networkUnavailable) {
			loading = true;
			requestRankData(false);
			return;
		}
		if (released) {
			appending = false;
			showLogionLoadingHintView(errorCallback);
			resultHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Reads the first totalRecordCount item, so the value "57" gives 57. A missing response, list
	 * or value gives 0, and a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	int parseTotalCount(ResponseData responsedata) {
		if (responsedata != null) {
			ArrayList arraylist = responsedata.getList("Response.GetCpSpecifiedRankRsp.totalRecordCount");
			if (arraylist != null && arraylist.size() > 0
					&& ((ResponseItem) arraylist.get(0)).getValue() != null) {
				return Integer.parseInt(((ResponseItem) arraylist.get(0)).getValue());
			}
		}
		return 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Swiping up by more than 1/20 of the screen height loads the next page
		if (pullEnabled) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchStartY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// On a 1920-pixel-high screen the threshold is 96 pixels, so a finger moving from
				// y 900 to y 700 (200 pixels) qualifies, provided rows remain and pageIndex is
				// below 5.
				if (touchStartY
						- event.getY() > getResources().getDisplayMetrics().heightPixels / 20d
						 && rankList != null && rankList.size() < totalCount
							&& pageIndex < 5) {
					// pageIndex 1 gives start 21; the request is only sent when appending is
					// false, but appending is set true either way.
					start = pageIndex * pageSize + 1;
					loading = true;
					requestPending = false;
					pullLoading = false;
					showLoadingHint(errorCallback);
					if (!appending) {
						CpSpecifiedRankPresenter presenter = new CpSpecifiedRankPresenter(activity, resultHandler);
						Bundle params = new Bundle();
						params.putString("cpId", cpId);
						params.putString("rankStandardId", rankStandardId);
						params.putString("rankType", rankType);
						params.putString("start",
								Integer.toString(start));
						params.putString("count", "20");
						presenter.sendRequest(params);
					}
					appending = true;
				}
			}
		}
		// Cleared on every finger lift, even when paging is disabled, so a later swipe cannot
		// reuse a stale start point.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchStartY = 0;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Posts -99 to resultHandler only when the network was available.
	 */
	@Override
	public void onStop() {
		if (!networkUnavailable) {
			resultHandler.sendEmptyMessage(-99);
		}
	}

	/**
	 * The flag makes requestRankData show the pull hint instead of the login hint.
	 */
	@Override
	public void pullRefreshStart() {
		pullRefreshing = true;
		refresh();
	}

	/**
	 * Resets to the first page and reloads everything through sendRequest before the superclass
	 * refresh runs.
	 */
	@Override
	public void refresh() {
		appending = false;
		start = 1;
		sendRequest();
		super.refresh();
	}

	/**
	 * rankMode 1 sets cpId and rebuilds the provider spinner before the other ids are applied.
	 * Mode 2 rebuilds the type spinner with the pending standard in place, and mode 3 rebuilds the
	 * time spinner after rankType is set, so the pending values are the ones selected.
	 */
	public void refreshSelections() {
		if (rankMode == 1) {
			setCpId(pendingCpId);
			setupCpSpinner();
			setRankStandardId(pendingRankStandardId);
			setRankType(pendingRankType);
		} else if (rankMode == 2) {
			setRankStandardId(pendingRankStandardId);
			setupTypeSpinner();
			setRankType(pendingRankType);
		} else if (rankMode == 3) {
			setRankType(pendingRankType);
			setupTimeSpinner();
			
		} else {
			setCpId(pendingCpId);
			setRankStandardId(pendingRankStandardId);
			setRankType(pendingRankType);
		}

	}

	/**
	 * Detaches each holder's bitmap when it is not yet recycled, then drops the holders, removes
	 * all child views and marks the view released. callbacks is nulled in every case, and
	 * updateUIResource checks for that.
	 */
	public void releaseResources() {
		if (loadedViews != null) {
			for (int i = 0; i < loadedViews.size(); i++) {
				BitmapDrawable bitmapdrawable = (BitmapDrawable) ((RankViewHolder) loadedViews
						.get(i)).icon.getDrawable();
				if (bitmapdrawable != null
						&& bitmapdrawable.getBitmap() != null
						&& !bitmapdrawable.getBitmap().isRecycled()) {
					AppLogger.d(tag, "clearDump");
					((RankViewHolder) loadedViews.get(i)).icon
							.setImageBitmap(null);
				}
			}

			loadedViews.clear();
			loadedViews = null;
			removeAllViews();
			released = true;
		}
		callbacks = null;
		return;
	}

	/**
	 * Asks for the first page of the rank the spinners select (answer 35 on resultHandler).
	 */
	final void requestSpecifiedRank() {
		// Resetting start and appending makes refreshList replace the adapter rather than append
		// to it.
		start = 1;
		appending = false;
		loading = true;
		showLoadingHint(errorCallback);
		CpSpecifiedRankPresenter presenter = new CpSpecifiedRankPresenter(activity, resultHandler);
		Bundle params = new Bundle();
		params.putString("cpId", cpId);
		params.putString("rankStandardId", rankStandardId);
		params.putString("rankType", rankType);
		params.putString("start", Integer.toString(start));
		params.putString("count", Integer.toString(pageSize));
		presenter.sendRequest(params);
	}

	/**
	 * Asks for the page after the rows already shown, while more remain and fewer than five pages
	 * are loaded; the rows are appended when they arrive.
	 */
	final void requestNextPage() {
		if (appending || rankList == null || rankList.size() >= totalCount || pageIndex >= 5) {
			return;
		}
		// pageIndex is not advanced here; with pageIndex 3 this asks for rows 61 to 80.
		start = pageIndex * pageSize + 1;
		// Set before the request so a second call returns early until the answer arrives.
		appending = true;
		loading = true;
		showLoadingHint(errorCallback);
		CpSpecifiedRankPresenter presenter = new CpSpecifiedRankPresenter(activity, resultHandler);
		Bundle params = new Bundle();
		params.putString("cpId", cpId);
		params.putString("rankStandardId", rankStandardId);
		params.putString("rankType", rankType);
		params.putString("start", Integer.toString(start));
		params.putString("count", Integer.toString(pageSize));
		presenter.sendRequest(params);
	}

	/**
	 * Forwards to the pull-to-refresh layout; it does nothing before initViews has created it.
	 */
	public void setContentLoading(boolean isLoading) {
		if (contentView != null)
			contentView.setLoading(isLoading);
	}

	/**
	 * Every refresh reloads the full rank data through requestRankData.
	 */
	@Override
	public void sendRequest() {
		requestRankData(false);
	}

	/**
	 * Reapplies theme colours and drawables; setting the adapter again rebinds the visible rows so
	 * they redraw, and the change is forwarded to every registered callback.
	 */
	@Override
	public void updateUIResource() {
		applyMoreStyle();
		applyDivider();
		initSpinnerStyles();
		if (listView != null) {
			listView.setAdapter(listAdapter);
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		if (emptyView != null) {
			emptyView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		}
		if (callbacks != null) {
			for (Object callback : callbacks) {
				if (callback != null) {
					((MainScreenCallback) callback).updateUIResource();
				}
			}
		}
	}

}
