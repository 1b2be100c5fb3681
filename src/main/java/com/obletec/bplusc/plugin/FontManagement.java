/*
 * Shows one row for each of four fonts (the phone's default plus three plug-in models) and keeps
 * them in the static itemLayoutMap, keyed by font id, so code outside the activity can reach a
 * row. onCreate builds the rows first and then asks the server for its font list; resumeDownload
 * uses fontList, when it is set, to give a row its download address. Downloads, pauses and deletes
 * go through DownloadContentPresenter with the static handler, so progress reaches the rows
 * through FontDownloadCallback. pendingItem links a row to a later event, such as the list
 * arriving or the delete dialog answering through PluginCallback.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.plugin.model.Plugin0301;
import com.obletec.bplusc.plugin.model.Plugin0302;
import com.obletec.bplusc.plugin.model.Plugin0303;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the reading fonts: the phone's default font ("normal") and the font plug-ins (zip
 * archives unpacked into the fonts folder). A row downloads, pauses, deletes and applies its
 * font.
 */
public class FontManagement extends CMActivity implements PluginCallback {

	/** Download progress of every font download reaches the font rows through this handler. */
	public static Handler handler = new Handler(new FontDownloadCallback());

	/** Font id to its row; exists between onCreate and onDestroy. */
	static Map<String, RelativeLayout> itemLayoutMap;

	/** The fonts the server offers (with their download addresses), once the list has come. */
	ArrayList<PluginInfoData> fontList;
	/** The row waiting for the server's list, or the one a delete dialog is about. */
	RelativeLayout pendingItem;
	PluginListPresenter requestSender;
	String eventName;

	private LinearLayout fontListLayout;
	private LayoutInflater inflater;
	/**
	 * The two listeners are created once and shared by every row; the receiver is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private final View.OnClickListener itemClickListener = new FontItemClickListener(this);
	private final View.OnLongClickListener itemLongClickListener = new FontItemLongClickListener(this);
	private final BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);

	/**
	 * A new entry is built on each call; it shows USING only when the stored default font is
	 * "normal", which is what applyFont stores for this entry.
	 */
	private PluginInfoData defaultFont() {
		PluginInfoData info = new PluginInfoData();
		info.id = "normal";
		info.pluginId = "normal";
		info.packageName = "";
		info.name = getString(R.string.font_manage_name_default);
		info.type = PluginType.FONT;
		info.installed = true;
		info.state = "normal".equals(ReaderPreferences.getDefaultFont()) ? PluginState.USING : PluginState.CAN_USE;
		info.version = "";
		return info;
	}

	private RelativeLayout createItem(PluginInfoData info) {
		// "normal" is the id of the built-in entry, the same id defaultFont gives it.
		return TTSManagement.createItem(inflater, info, "normal", itemClickListener, itemLongClickListener);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android takes window features only before content is added, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_management);
		// The map has to exist before refreshFontItems, which clears and fills it, and before
		// updateUIResource, which reads it.
		itemLayoutMap = new HashMap<String, RelativeLayout>();
		inflater = LayoutInflater.from(this);
		fontListLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
		mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
		mTitleTextView.setText(R.string.fonts_manage_title);
		refreshFontItems();
		// The action string is the one SkinManagement.applySkin broadcasts, so a skin change made
		// elsewhere reaches this screen while it is open.
		registerReceiver(skinReceiver, new IntentFilter("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
		requestFontList();
	}

	/** Builds the rows again from what is on the phone now. */
	final void refreshFontItems() {
		// The layout and the map are cleared together so that no old row stays listed under an id.
		fontListLayout.removeAllViews();
		itemLayoutMap.clear();
		int itemHeight = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
		PluginInfoData[] fonts = {
			defaultFont(), new Plugin0301().buildInfo(this), new Plugin0302().buildInfo(this), new Plugin0303().buildInfo(this)
		};
		for (PluginInfoData info : fonts) {
			RelativeLayout item = createItem(info);
			fontListLayout.addView(item, params);
			// If two entries share an id, both rows stay in the layout but only the later one is
			// kept in the map.
			itemLayoutMap.put(info.id, item);
		}
		// The new rows pick up the current theme's backgrounds and icons.
		updateUIResource();
	}

	/** Asks the server for its font list; FontManagementHandler receives it. */
	final void requestFontList() {
		// Each call creates a new presenter and drops the reference to the earlier one.
		requestSender = new PluginListPresenter(this, new FontManagementHandler(this));
		requestSender.start();
	}

	/** Makes the font the reading font; the other fonts on the phone become usable again. */
	final void applyFont(PluginInfoData data) {
		// The default entry, and any font without a package name, are stored as "normal"; any
		// other font is stored under its package name, which is the value defaultFont compares on
		// the next build.
		ReaderPreferences.setDefaultFont("normal".equals(data.id) || data.packageName == null ? "normal" : data.packageName);
		ReaderPreferences.commit();
		for (RelativeLayout item : itemLayoutMap.values()) {
			PluginInfoData info = (PluginInfoData) item.getTag();
			if (info.id.equals(data.id)) {
				TTSManagement.updateItemStatus(item, PluginState.USING);
			} else if (info.installed) {
				TTSManagement.updateItemStatus(item, PluginState.CAN_USE);
			}
		}
	}

	private DownloadData downloadDataOf(PluginInfoData info) {
		DownloadData data = new DownloadData();
		// The same font id gives the same number on every call, so start, pause and delete build
		// matching DownloadData for one font.
		data.id = -info.id.hashCode();
		data.url = info.downloadUrl;
		data.contentId = info.id;
		data.downloadId = info.id;
		// String.valueOf turns a null name into the text "null" instead of throwing.
		data.contentName = String.valueOf(info.name);
		return data;
	}

	/** Starts (or continues) the download of the row's font, with the address the server gave. */
	final void resumeDownload(RelativeLayout item) {
		// Once its download is tried, the row no longer waits for the server's list.
		if (item == pendingItem) {
			pendingItem = null;
		}
		PluginInfoData info = (PluginInfoData) item.getTag();
		if (fontList != null) {
			for (PluginInfoData remote : fontList) {
				// Matching is by prefix, and the loop does not stop at a match: when two server
				// ids start with the local id, the later one's address wins.
				if (remote.id != null && remote.id.startsWith(info.id)) {
					info.downloadUrl = remote.downloadUrl;
				}
			}
		}
		// There is no address when the list has not come yet or nothing matched, so the row goes
		// back to downloadable.
		if (info.downloadUrl == null) {
			Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
			TTSManagement.updateItemStatus(item, PluginState.CAN_DOWNLOAD);
			return;
		}
		// 5 × 1024 × 1024 = 5,242,880, worked out in long arithmetic.
		if (StorageUtils.getFreeSpace() < 5L * 1024 * 1024) {
			Toast.makeText(this, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
			TTSManagement.updateItemStatus(item, PluginState.CAN_DOWNLOAD);
			return;
		}
		DownloadData data = downloadDataOf(info);
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN);
		Bundle args = new Bundle();
		args.putString("url", info.downloadUrl);
		args.putString("download_id", info.id);
		args.putString("file_suffix", "zip");
		// The font archive is unpacked into the row's local path.
		args.putString("UNZIP_PATH", info.localPath);
		args.putSerializable("downloadData", data);
		p.sendWithArgs(args);
		// The row shows DOWNLOADING as soon as the request is handed off, before any progress has
		// come back.
		TTSManagement.updateItemStatus(item, PluginState.DOWNLOADING);
		NotificationHelper.showDownloadNotification(this, data, DownloadState.DOWNLOAD_STARTING.ordinal(),
				NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	final void pauseDownload(RelativeLayout item) {
		PluginInfoData info = (PluginInfoData) item.getTag();
		// The DownloadData is built the same way as in resumeDownload, so the pause names the same
		// download; the row's state is left unchanged.
		DownloadData data = downloadDataOf(info);
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", data);
		args.putString("file_suffix", "zip");
		args.putString("url", info.downloadUrl);
		p.sendWithArgs(args);
		NotificationHelper.showDownloadNotification(this, data, DownloadState.DOWNLOAD_PAUSE.ordinal(),
				NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	/** Fetches the newer version of each font the user asked to update (its row shows it). */
	final void startUpdate() {
		for (RelativeLayout item : new ArrayList<RelativeLayout>(itemLayoutMap.values())) {
			// Rows still in DOWNLOADING state are started again, and each one goes through the
			// address and space checks again.
			if (((PluginInfoData) item.getTag()).state == PluginState.DOWNLOADING) {
				resumeDownload(item);
			}
		}
	}

	/**
	 * From the delete dialog: mode 1 drops the unfinished download of the pending row, mode 2
	 * deletes its installed font (the default font takes over if it was in use).
	 */
	@Override
	public void onConfirmDelete(int mode) {
		// A late or repeated answer from the dialog, with no row pending, does nothing.
		if (pendingItem == null) {
			return;
		}
		PluginInfoData info = (PluginInfoData) pendingItem.getTag();
		if (mode == 1) {
			DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_DELETE);
			Bundle args = new Bundle();
			args.putSerializable("downloadData", downloadDataOf(info));
			args.putString("file_suffix", "zip");
			args.putString("url", info.downloadUrl);
			p.sendWithArgs(args);
			// Besides the download request, the partly downloaded files and the stored download
			// settings for this id are removed.
			PluginUtils.deletePath(info.downloadPath);
			HttpStorageUtils.deleteConfig(info.id);
		} else if (mode == 2) {
			PluginUtils.deletePath(info.installPath);
			info.installed = false;
			// Deleting the font in use makes the default font the reading font, and applyFont also
			// resets the other rows.
			if (info.state == PluginState.USING) {
				applyFont(defaultFont());
			}
		}
		// This reset runs for every mode, including any mode other than 1 or 2, which does nothing
		// else.
		info.downloadedSize = "0.0";
		TTSManagement.updateItemStatus(pendingItem, PluginState.CAN_DOWNLOAD);
		pendingItem = null;
	}

	@Override
	public void onCancelDelete() {
		pendingItem = null;
	}

	@Override
	protected void onDestroy() {
		// The map is static, so it is cleared and set to null to stop it holding this activity's
		// rows; updateUIResource checks for null.
		super.onDestroy();
		if (itemLayoutMap != null) {
			itemLayoutMap.clear();
		}
		itemLayoutMap = null;
		unregisterReceiver(skinReceiver);
	}

	@Override
	public void updateUIResource() {
		findViewById(R.id.secondary_title_layout).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		ScrollView sv = (ScrollView) findViewById(R.id.plugin_manage_scrollview);
		sv.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		if (itemLayoutMap != null) {
			for (RelativeLayout item : itemLayoutMap.values()) {
				item.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
				ImageView icon = (ImageView) item.findViewById(R.id.plugin_item_icon);
				int res = ((PluginInfoData) item.getTag()).iconResId;
				// An icon is replaced only when the entry names a resource; 0 leaves the row's
				// icon as it is.
				if (res != 0) {
					icon.setImageDrawable(ThemeResources.getDrawable(res));
				}
			}
		}
	}
}
