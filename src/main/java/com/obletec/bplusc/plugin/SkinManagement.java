/*
 * Shows two skin rows, the built-in default ("0100") and the night plug-in built by Plugin0101,
 * and keeps them in the static pluginViews map by skin id. onCreate builds the rows, listens for
 * packages being added or removed, and asks the server for its skin list; downloadPlugin later
 * matches the row's pluginId against that list to get a download address. A downloaded skin is an
 * APK that installPlugin hands to the system installer. applySkin loads the chosen skin, stores
 * it, and broadcasts the same skin switch action FontManagement listens for. Download progress
 * comes back through the static handler to DownloadMessageCallback.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.obletec.bplusc.plugin.model.Plugin0101;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the skins: the built-in default skin ("0100") and the night skin plug-in ("0101", an
 * APK). A row downloads, pauses, installs and applies its skin; applying one tells the whole
 * client through the skin switch broadcast.
 */
public class SkinManagement extends CMActivity implements PluginCallback {

	/** Download progress of every skin download reaches the skin rows through this handler. */
	public static Handler handler = new Handler(new DownloadMessageCallback());

	/** Skin id to its row; exists between onCreate and onDestroy. */
	static Map pluginViews;

	/** The skins the server offers (with their download addresses), once the list has come. */
	List pluginInfos;
	/** A row waiting for the server's list before its download can start. */
	RelativeLayout pendingLayout;
	PluginListPresenter presenter;
	String trackEventId;
	/** The default skin, applied again when the skin in use is uninstalled. */
	PluginInfoData currentPlugin;

	private LinearLayout pluginListLayout;
	private LayoutInflater inflater;
	/**
	 * The listeners are shared by both rows; the package receiver lives from onCreate to
	 * onDestroy.
	 */
	private final View.OnClickListener itemClickListener = new PluginItemClickListener2(this);
	private final View.OnLongClickListener itemLongClickListener = new PluginItemLongClickListener(this);
	private final BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);

	/**
	 * The row shows USING only when the stored skin mode is "default", which is what applySkin
	 * stores for id "0100".
	 */
	private PluginInfoData defaultSkin() {
		PluginInfoData info = new PluginInfoData();
		info.id = "0100";
		info.pluginId = "0100";
		info.packageName = "default";
		info.name = getString(R.string.skin_manage_name_default);
		info.type = PluginType.SKIN;
		info.installed = true;
		info.state = "default".equals(ReaderPreferences.getSkinMode()) ? PluginState.USING : PluginState.CAN_USE;
		return info;
	}

	private RelativeLayout createItem(PluginInfoData info) {
		// "0100" is the id defaultSkin gives the built-in row.
		return TTSManagement.createItem(inflater, info, "0100", itemClickListener, itemLongClickListener);
	}

	/** Shows the row in the given state (and records it in the row's plug-in). */
	static void updateItemStatus(RelativeLayout layout, PluginState state) {
		TTSManagement.updateItemStatus(layout, state);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_management);
		pluginViews = new HashMap();
		inflater = LayoutInflater.from(this);
		pluginListLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
		mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
		mTitleTextView.setText(R.string.skin_manage_title);
		int itemHeight = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);

		// The default entry is kept so that it can be applied again later.
		currentPlugin = defaultSkin();
		PluginInfoData night = new Plugin0101().buildInfo(this);
		for (PluginInfoData info : new PluginInfoData[] { currentPlugin, night }) {
			RelativeLayout item = createItem(info);
			pluginListLayout.addView(item, params);
			pluginViews.put(info.id, item);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme matches only
		// intents without data, so without this line neither action would be received.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
		initPresenter();
	}

	/** Asks the server for its skin list; PluginUpdateHandler receives it. */
	final void initPresenter() {
		presenter = new PluginListPresenter(this, new PluginUpdateHandler(this));
		presenter.start();
	}

	/** Makes the skin the client's skin and tells the client. */
	final void applySkin(PluginInfoData data) {
		// Applying nothing leaves the skin and the rows unchanged.
		if (data == null) {
			return;
		}
		// For example, the night row with package name P stores skin P and turns the night theme
		// on; the default row, or any entry without a package name, stores "default" and turns it
		// off.
		String skin = data.packageName == null || "0100".equals(data.id) ? "default" : data.packageName;
		ThemeResources.loadSkin(skin);
		ReaderPreferences.setSkinMode(skin);
		ReaderPreferences.setNightTheme(!"default".equals(skin));
		ReaderPreferences.commit();
		// The broadcast is sent only after the skin is loaded and committed, so anything that
		// reacts to it finds the new skin in place.
		sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
		if (pluginViews != null) {
			for (Iterator it = pluginViews.values().iterator(); it.hasNext();) {
				RelativeLayout layout = (RelativeLayout) it.next();
				PluginInfoData info = (PluginInfoData) layout.getTag();
				// A row matches by the same object or by an equal id; rows that are not installed
				// keep their state.
				if (info == data || info.id.equals(data.id)) {
					updateItemStatus(layout, PluginState.USING);
				} else if (info.installed) {
					updateItemStatus(layout, PluginState.CAN_USE);
				}
			}
		}
	}

	private DownloadData downloadDataOf(PluginInfoData info) {
		DownloadData data = new DownloadData();
		data.id = -info.id.hashCode();
		data.url = info.downloadUrl;
		data.contentId = info.id;
		data.downloadId = info.id;
		data.contentName = String.valueOf(info.name);
		return data;
	}

	/** Starts (or continues) the download of the row's skin, with the address the server gave. */
	final void downloadPlugin(RelativeLayout layout) {
		PluginInfoData info = (PluginInfoData) layout.getTag();
		if (pluginInfos != null) {
			for (Object o : pluginInfos) {
				PluginInfoData remote = (PluginInfoData) o;
				// Unlike the font screen, matching uses pluginId, by prefix; when several server
				// entries match, the last one's address wins.
				if (remote.pluginId != null && remote.pluginId.startsWith(info.pluginId)) {
					info.downloadUrl = remote.downloadUrl;
				}
			}
		}
		if (info.downloadUrl == null) {
			Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
			updateItemStatus(layout, PluginState.CAN_DOWNLOAD);
			return;
		}
		// 5 × 1024 × 1024 = 5,242,880; below this amount of free space nothing is downloaded.
		if (StorageUtils.getFreeSpace() < 5L * 1024 * 1024) {
			Toast.makeText(this, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
			updateItemStatus(layout, PluginState.CAN_DOWNLOAD);
			return;
		}
		DownloadData data = downloadDataOf(info);
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN);
		Bundle args = new Bundle();
		args.putString("url", info.downloadUrl);
		args.putString("download_id", info.id);
		// Skins arrive as packages and are not unpacked, so no unzip path is passed.
		args.putString("file_suffix", "apk");
		args.putSerializable("downloadData", data);
		p.sendWithArgs(args);
		// The row shows DOWNLOADING as soon as the request is handed off.
		updateItemStatus(layout, PluginState.DOWNLOADING);
		NotificationHelper.showDownloadNotification(this, data, DownloadState.DOWNLOAD_STARTING.ordinal(),
				NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	final void pauseDownload(RelativeLayout layout) {
		PluginInfoData info = (PluginInfoData) layout.getTag();
		// The pause rebuilds the same DownloadData from the skin id, so it names the download that
		// downloadPlugin started.
		DownloadData data = downloadDataOf(info);
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", data);
		args.putString("file_suffix", "apk");
		args.putString("url", info.downloadUrl);
		p.sendWithArgs(args);
		NotificationHelper.showDownloadNotification(this, data, DownloadState.DOWNLOAD_PAUSE.ordinal(),
				NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	/** Hands the downloaded package to the system installer. */
	final void installPlugin(String filePath, RelativeLayout layout) {
		File file = new File(filePath);
		// A missing file sends the row back to downloadable, so the user can fetch it again.
		if (!file.exists()) {
			updateItemStatus(layout, PluginState.CAN_DOWNLOAD);
			return;
		}
		// INSTALLING is shown before the installer opens.
		updateItemStatus(layout, PluginState.INSTALLING);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer run in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			// If no app can open the package, the row goes back to installable so the user can try
			// again.
			updateItemStatus(layout, PluginState.CAN_INSTALL);
		}
	}

	/** Mode 1 (from the delete dialog): the unfinished download of the pending row is dropped. */
	@Override
	public void onConfirmDelete(int mode) {
		if (pendingLayout == null) {
			return;
		}
		PluginInfoData info = (PluginInfoData) pendingLayout.getTag();
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_DELETE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", downloadDataOf(info));
		args.putString("file_suffix", "apk");
		args.putString("url", info.downloadUrl);
		p.sendWithArgs(args);
		// The downloaded file and the stored download settings for this id are removed along with
		// the download request.
		PluginUtils.deletePath(info.filePath);
		HttpStorageUtils.deleteConfig(info.id);
		info.downloadedSize = "0.0";
		updateItemStatus(pendingLayout, PluginState.CAN_DOWNLOAD);
		pendingLayout = null;
	}

	@Override
	public void onCancelDelete() {
		pendingLayout = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skin may have changed while the screen was hidden, so the theme is applied again
		// each time it comes back.
		updateUIResource();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pluginViews != null) {
			pluginViews.clear();
		}
		// The static map is set to null so it stops holding this activity's rows; applySkin and
		// updateUIResource both check for null.
		pluginViews = null;
		unregisterReceiver(packageReceiver);
	}

	@Override
	public void updateUIResource() {
		findViewById(R.id.secondary_title_layout).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		ScrollView sv = (ScrollView) findViewById(R.id.plugin_manage_scrollview);
		sv.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		if (pluginViews != null) {
			for (Iterator it = pluginViews.values().iterator(); it.hasNext();) {
				RelativeLayout layout = (RelativeLayout) it.next();
				layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
				ImageView icon = (ImageView) layout.findViewById(R.id.plugin_item_icon);
				int res = ((PluginInfoData) layout.getTag()).iconResId;
				// An icon is replaced only when the entry names a resource; 0 leaves it as it is.
				if (res != 0) {
					icon.setImageDrawable(ThemeResources.getDrawable(res));
				}
			}
		}
	}
}
