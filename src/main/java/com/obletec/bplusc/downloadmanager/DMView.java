/*
 * Builds the download manager screen in code: a title bar, a tab bar and a container that holds
 * exactly one of the in-progress list, the completed list or an empty-content message. Download
 * rows are read from the database and split by state into two lists, each backing its own
 * DownloadAdapter. Building the context menu records the pressed row, and choosing its entry
 * deletes that download from the adapter, database and storage. Start, pause and delete requests
 * go through DownloadHelper, and the broadcast receiver is registered on construction and on
 * reloadData and dropped in onStop.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class DMView extends LinearLayout implements DownloadActionListener,
	MainScreenCallback {

	Context context;

	DatabaseHelper downloadDatabase;

	String noneContentTag = "mNoneContentViewTag";

	/**
	 * Row of the open context menu, or -1 when none is pending.
	 */
	int selectedPosition = -1;

	private final int defaultFlags = 0;

	private List startItems;

	private List completedItems;

	/**
	 * Items deleted since the last onStop, matched by contentId in isAlreadySelected.
	 */
	private List selectedItems;

	private ListView startList;

	private ListView completedList;

	LinearLayout listContainer;

	private ImageButton backButton;

	private TextView emptyView;

	TextView startTab;

	TextView completedTab;

	private LinearLayout tabLayout;

	DownloadViewType viewType;

	DownloadAdapter startAdapter;

	DownloadAdapter completedAdapter;

	private AdapterView.OnItemClickListener itemClickListener;

	private OnClickListener backClickListener;

	private OnClickListener tabClickListener;

	private BroadcastReceiver downloadReceiver;

	/**
	 * Only the listeners and the receiver are created here; context, data and views stay unset
	 * until something fills them.
	 */
	public DMView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.itemClickListener = new ItemClickListener(this);
		this.backClickListener = new BackClickListener(this);
		this.tabClickListener = new TabClickListener(this);
		this.downloadReceiver = new DownloadReceiver(this);
	}

	public DMView(DMActivity dmActivity, DownloadViewType viewType) {
		super(dmActivity);
		this.itemClickListener = new ItemClickListener(this);
		this.backClickListener = new BackClickListener(this);
		this.tabClickListener = new TabClickListener(this);
		this.downloadReceiver = new DownloadReceiver(this);
		this.viewType = viewType;
		// Must be set before initData, because the database helper, the inflater and the
		// context-menu registration all use it.
		this.context = dmActivity;
		// Data is loaded first because initViews picks the list or the empty message from the item
		// counts.
		initData();
		initViews();
	}

	/**
	 * In the start view a DOWNLOAD_DELETE request is also sent, while a completed item is only
	 * removed from its adapter. Either way the database row with that id and the local file are
	 * deleted, the item is kept in selectedItems, the empty message replaces the list once the
	 * last row is gone, and the pending selection is cleared.
	 */
	private void deleteItem(int index) {
		List currentItems = null;
		DownloadData deleteData = null;
		int deleteDownloadId = -1;
		switch (this.viewType) {
		case START_VIEW:
			deleteData = this.startAdapter.getDownloadData(index);
			DownloadHelper.getInstance().startDownload(this.context, deleteData,
				DownloadAction.DOWNLOAD_DELETE);
			deleteDownloadId = deleteData.id;
			this.startAdapter.removeItem(index);
			currentItems = this.startAdapter.getItems();
			break;
		case COMPLETED_VIEW:
			deleteData = this.completedAdapter.getDownloadData(index);
			this.completedAdapter.removeItem(index);
			currentItems = this.completedAdapter.getItems();
			deleteDownloadId = deleteData.id;
			break;
		default:
			break;
		}

		// -1 is the value set before the switch, so the row is deleted only when one of the two
		// cases ran.
		if (deleteDownloadId != -1) {
			this.downloadDatabase.delete(" _id = ? ",
				new String[] { String.valueOf(deleteDownloadId) });
		}

		HttpStorageUtils.deleteLocalFile(deleteData.filePath);

		this.selectedItems.add(deleteData);

		if (currentItems.size() == 0) {
			showEmptyView();
		}
		if (deleteData != null) {
			notifyCurrentAdapter();
		}
		this.selectedPosition = -1;
	}

	private void setAdapterData(DownloadAdapter adapter, List items) {
		adapter.setData(items);
	}

	private boolean isAlreadySelected(DownloadData downloadData) {
		boolean selected = false;
		for (int i = 0; i < this.selectedItems.size(); ++i) {
			if (downloadData.contentId
				.equals(((DownloadData) this.selectedItems.get(i)).contentId)) {
				selected = true;
				break;
			}
		}

		return selected;
	}

	/**
	 * Keeps the pending context-menu position in step after a start-list row at the data's
	 * position goes away. With a selection at 5, removing row 3 moves it to 4; removing row 5
	 * clears it to -1; removing row 7 leaves it.
	 */
	final void adjustSelectedPosition(DownloadData data) {
		int position = this.startAdapter.getPosition(data);
		if (this.selectedPosition == position) {
			this.selectedPosition = -1;
		} else if (this.selectedPosition > position) {
			--this.selectedPosition;
		}
	}

	private void initData() {
		this.downloadDatabase = new DatabaseHelper(this.context);
		this.startItems = new ArrayList();
		this.completedItems = new ArrayList();
		this.selectedItems = new ArrayList();

		loadItems();
		registerReceiver();
	}

	private void initViews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The root fills its parent and stacks the title bar, the tab bar and the list container.
		super.setLayoutParams(layoutParams);
		// Stacks the title bar, the tab bar and the list container.
		super.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater layoutFactory = (LayoutInflater) this.context
			.getSystemService("layout_inflater");
		RelativeLayout titleLayout = (RelativeLayout) layoutFactory.inflate(
			R.layout.navigator_layout, null);
		titleLayout.setBackgroundDrawable(ThemeResources
			.getDrawable(R.drawable.title_bar_bg));
		TextView pageTitle = (TextView) titleLayout
			.findViewById(R.id.navigator_title);
		pageTitle.setText(this.context.getResources().getString(
			R.string.download_manage_title));
		pageTitle.setTextColor(ThemeResources.getColor(R.color.white));
		super.addView(titleLayout);

		// Looked up on this view, so it resolves only after the title layout was added above.
		this.backButton = ((ImageButton) findViewById(R.id.download_manage_title_button));
		this.backButton.setBackgroundDrawable(ThemeResources
			.getDrawable(R.drawable.back_button_background));
		this.backButton.setOnClickListener(this.backClickListener);

		LinearLayout dmLayout = (LinearLayout) layoutFactory.inflate(
			R.layout.download_manager_layout, null);
		super.addView(dmLayout);

		// Found only because the inflated manager layout was added just before.
		this.tabLayout = ((LinearLayout) findViewById(R.id.download_manage_tab_linearlayout));

		this.startTab = ((TextView) findViewById(R.id.download_manage_tab_start));
		this.startTab.setOnClickListener(this.tabClickListener);
		this.completedTab = ((TextView) findViewById(R.id.download_manage_tab_completed));
		this.completedTab.setOnClickListener(this.tabClickListener);
		// The selected tab gets the link colour and the select bar, while the other tab gets the
		// plain text colour and no background.
		if (this.viewType == DownloadViewType.START_VIEW) {
			this.startTab.setSelected(true);
			this.completedTab.setSelected(false);
			this.startTab.setTextColor(ThemeResources
				.getColor(R.color.Unite_Link_Text));
			this.startTab.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.physical_tab_select_bar));
			this.completedTab.setTextColor(ThemeResources
				.getColor(R.color.setting_page_textview_color));
			this.completedTab.setBackgroundDrawable(null);
		} else {
			this.startTab.setSelected(false);
			this.completedTab.setSelected(true);
			this.completedTab.setTextColor(ThemeResources
				.getColor(R.color.Unite_Link_Text));
			this.completedTab.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.physical_tab_select_bar));
			this.startTab.setTextColor(ThemeResources
				.getColor(R.color.setting_page_textview_color));
			this.startTab.setBackgroundDrawable(null);
		}

		// -1 is MATCH_PARENT in both directions.
		LinearLayout.LayoutParams matchParentParams = new LinearLayout.LayoutParams(
			-1, -1);
		this.listContainer = new LinearLayout(this.context);
		this.listContainer.setLayoutParams(matchParentParams);
		this.listContainer.setBackgroundColor(ThemeResources
			.getColor(R.color.background_color_oct));
		this.listContainer.setGravity(Gravity.CENTER_HORIZONTAL);

		this.startList = new ListView(this.context);
		this.startList.setLayoutParams(matchParentParams);
		this.startAdapter = new DownloadAdapter(this.context, this.startItems,
			false);
		this.startAdapter.setActionListener(this);
		this.startList.setAdapter(this.startAdapter);
		this.startList
			.setDivider(ThemeResources.getDrawable(R.drawable.list));
		this.startList.setDividerHeight(1);
		this.startList.setBackgroundColor(ThemeResources
			.getColor(R.color.background_color_oct));
		this.startList.setFadingEdgeLength(0);

		((DMActivity) this.context).registerForContextMenu(this.startList);

		this.completedList = new ListView(this.context);
		this.completedList.setLayoutParams(matchParentParams);
		this.completedAdapter = new DownloadAdapter(this.context,
			this.completedItems, false);
		this.completedAdapter.setActionListener(this);
		this.completedList.setAdapter(this.completedAdapter);
		// Only the completed list gets an item click listener; the start list reacts through its
		// adapter's action listener and the context menu.
		this.completedList.setOnItemClickListener(this.itemClickListener);
		this.completedList.setDivider(ThemeResources
			.getDrawable(R.drawable.list));
		this.completedList.setDividerHeight(1);
		this.completedList.setBackgroundColor(ThemeResources
			.getColor(R.color.background_color_oct));
		this.completedList.setFadingEdgeLength(0);

		((DMActivity) this.context).registerForContextMenu(this.completedList);

		this.emptyView = new TextView(this.context);
		LinearLayout.LayoutParams childrenLayoutParams = new LinearLayout.LayoutParams(
			-1, (int) this.context.getResources().getDimension(
				R.dimen.download_manage_none_content_height));
		this.emptyView.setLayoutParams(childrenLayoutParams);
		this.emptyView.setText(this.context.getResources().getString(
			R.string.download_manage_none_content));
		this.emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		this.emptyView.setGravity(Gravity.CENTER);
		this.emptyView.setTextColor(ThemeResources
			.getColor(R.color.setting_page_textview_color));
		// The tag marks the empty message among the container's children.
		this.emptyView.setTag(this.noneContentTag);

		// Runs after tabLayout and both tabs are found, since it themes them.
		updateUIResource();

		// The container starts with exactly one child: the current view's list, or the empty
		// message when that list has no rows.
		if (this.viewType == DownloadViewType.START_VIEW) {
			if (this.startItems.size() == 0) {
				this.listContainer.addView(this.emptyView);
			} else {
				this.listContainer.addView(this.startList);
			}
		} else if (this.completedItems.size() == 0) {
			this.listContainer.addView(this.emptyView);
		} else {
			this.listContainer.addView(this.completedList);
		}

		super.addView(this.listContainer);
	}

	/**
	 * Rows whose state equals the DOWNLOAD_FINISH ordinal go to the completed list and all others,
	 * such as starting or paused, to the start list. Both lists are cleared first so a reload does
	 * not duplicate rows.
	 */
	private void loadItems() {
		this.completedItems.clear();
		this.startItems.clear();
		List items = queryDownloads();
		for (int i = 0; i < items.size(); ++i) {
			DownloadData data = (DownloadData) items.get(i);
			if (data.state == DownloadState.DOWNLOAD_FINISH.ordinal())
				this.completedItems.add(data);
			else
				this.startItems.add(data);
		}
	}

	/**
	 * Only the adapter of the tab being shown is refreshed.
	 */
	final void notifyCurrentAdapter() {
		switch (this.viewType) {
		case START_VIEW:
			this.startAdapter.refreshData();
			break;
		case COMPLETED_VIEW:
			this.completedAdapter.refreshData();
		default:
			break;
		}
	}

	/**
	 * Rows are filtered on their content type column and ordered by download time.
	 */
	private List queryDownloads() {
		return this.downloadDatabase.query("download.content_type = ?",
			new String[] { String.valueOf(7) }, " download.download_time ",
			true);
	}

	/**
	 * Removing every child first keeps the container holding a single view; the two methods below
	 * do the same for their lists.
	 */
	final void showEmptyView() {
		this.listContainer.removeAllViews();
		this.listContainer.addView(this.emptyView);
	}

	final void showStartList() {
		this.listContainer.removeAllViews();
		this.listContainer.addView(this.startList);
	}

	final void showCompletedList() {
		this.listContainer.removeAllViews();
		this.listContainer.addView(this.completedList);
	}

	@Override
	public void onResume() {
	}

	/**
	 * The state is set on the item itself before the request is sent.
	 */
	@Override
	public void startDownload(int position, DownloadData data) {
		data.state = DownloadState.DOWNLOAD_STARTING.ordinal();
		DownloadHelper.getInstance().startDownload(this.context, data,
			DownloadAction.DOWNLOAD_START);
	}

	@Override
	public void populateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		// The position is stored because handleMenuItem receives only the MenuItem; the menu item
		// id 0 added below is what it checks for.
		this.selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
	}

	/**
	 * Shows a message-only dialog by hiding the divider line and the checkbox. The download button
	 * hands the dialog and the item to FileLostDialogBuilder, and the cancel button hands the
	 * dialog to DownloadFileLostListener.
	 */
	public void showFileLostDialog(DownloadData data, int position) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View builderEditView = inflater.inflate(R.layout.bookstore_dialog,
			null);
		TextView dialogText = (TextView) builderEditView
			.findViewById(R.id.DialogText);
		dialogText.setTextColor(ThemeResources.getColor(R.color.white));
		LinearLayout line = (LinearLayout) builderEditView
			.findViewById(R.id.line_layout);
		LinearLayout checkbox = (LinearLayout) builderEditView
			.findViewById(R.id.DialogLinearLayout_checkbox);
		dialogText.setText(this.context.getResources().getString(
			R.string.download_complete_file_lost_alert_msg));
		// The divider line and the checkbox take no space.
		line.setVisibility(View.GONE);
		checkbox.setVisibility(View.GONE);
		ReaderDialog dialog = new ReaderDialog(this.context, 0, 2);
		dialog.setView(builderEditView)
			.setPositiveButton(R.string.button_download, new FileLostDialogBuilder(this,
				dialog, data))
			.setNegativeButton(R.string.button_cancel,
				new DownloadFileLostListener(this, dialog));

		dialog.show();
	}

	@Override
	public boolean handleMenuItem(MenuItem item) {
		// With no recorded position, choosing the menu item does nothing.
		if (this.selectedPosition != -1) {
			switch (item.getItemId()) {
			case 0:
				deleteItem(this.selectedPosition);
				break;
			default:
				break;
			}
		}
		// Returns false whether or not an item was deleted.
		return false;
	}

	@Override
	public void reloadData() {
		loadItems();
		setAdapterData(this.completedAdapter, this.completedItems);
		setAdapterData(this.startAdapter, this.startItems);
		notifyCurrentAdapter();
		registerReceiver();
	}

	@Override
	public void pauseDownload(int position, DownloadData data) {
		// The item's state is set to paused before the pause request is sent.
		data.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
		DownloadHelper.getInstance().startDownload(this.context, data,
			DownloadAction.DOWNLOAD_PAUSE);
	}

	@Override
	public void onPause() {
		// This method is intentionally left blank.
	}

	@Override
	public void onStop() {
		// Deleted-item records last only until the screen stops.
		this.selectedItems.clear();
		unregisterReceiver();
	}

	@Override
	public void onDestroy() {
		releaseResources();
	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter(
			"CLIENT_DOWNLOAD_NEWSPAPER_BROADCASTcom.beldetix.client");
		this.context.registerReceiver(this.downloadReceiver, filter);
	}

	public void unregisterReceiver() {
		// Matches the registration made in initData or reloadData.
		this.context.unregisterReceiver(this.downloadReceiver);
	}

	/**
	 * Each list and adapter is cleared and nulled behind its own null check, so a second call
	 * skips what the first already released.
	 */
	public void releaseResources() {
		if (this.startItems != null) {
			this.startItems.clear();
			this.startItems = null;
		}
		if (this.completedItems != null) {
			this.completedItems.clear();
			this.completedItems = null;
		}
		if (this.startAdapter != null) {
			this.startAdapter.release();
			this.startAdapter = null;
		}
		if (this.completedAdapter != null) {
			this.completedAdapter.release();
			this.completedAdapter = null;
		}
	}

	@Override
	public void updateUIResource() {
		this.tabLayout.setBackgroundDrawable(ThemeResources
			.getDrawable(R.drawable.top_navigation_background));
		if (this.viewType == DownloadViewType.START_VIEW) {
			this.startTab.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.physical_tab_select_bar));
			this.completedTab.setTextColor(ThemeResources
				.getColor(R.color.setting_page_textview_color));
		} else {
			this.completedTab.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.physical_tab_select_bar));
			this.startTab.setTextColor(ThemeResources
				.getColor(R.color.setting_page_textview_color));
		}
	}
}
