/*
 * Shows the details of one plugin whose id arrives in the "PLUGIN_ID_TAG" intent extra, and lets
 * the user download, pause, delete, install or uninstall it. The page's root layout is kept in a
 * static field, with the plugin data as its tag, so the static updateStatusView can redraw the
 * status row from the static download handler while the page is open; onDestroy clears that field.
 * Download, pause and delete requests go to DownloadContentPresenter as bundles, each keyed by a
 * DownloadData whose id is the negated hash of the plugin id. Theme colours and drawables are
 * applied again by updateUIResource on every resume.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.beldetix.client.R;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

/**
 * 插件详情页面
 */
public class PluginInfo extends CMActivity implements PluginCallback {

	private TextView titleTextView;
	private Button uninstallButton;
	private RelativeLayout itemLayout;
	private ImageView picImage;

	/**
	 * Read only by startDownload, which searches it for a URL when pluginData has none; if it is
	 * null, that search is skipped.
	 */
	List pluginList;
	PluginListPresenter presenter;
	/**
	 * Receives replies from the PluginListPresenter that startPresenter creates.
	 */
	private Handler presenterHandler = new PluginInfoHandler(this);
	
	/**
	 * Static, so the same handler is passed to every DownloadContentPresenter that this class
	 * creates, from any instance.
	 */
	public static Handler handler = new Handler(new PluginDownloadCallback());

	PluginInfoData pluginData;

	/**
	 * Root layout of the open page, tagged with its PluginInfoData; it is set in onCreate only
	 * when the data has an id and cleared in onDestroy, and while it is null updateStatusView does
	 * nothing.
	 */
	static LinearLayout sharedLayout;
	/**
	 * Id of the page currently open, or null after onDestroy.
	 */
	static String pluginId;

	public static String getPluginId() {
		return pluginId;
	}

	/**
	 * Stores newState on the tag data, then sets the action label, status text, spinner and
	 * uninstall button for that state. Only CAN_DOWNLOAD and CAN_USE change the installed flag.
	 * Each case touches only some views and leaves the rest as earlier calls set them, so what is
	 * shown depends on the order of state changes.
	 */
	static void updateStatusView(PluginState newState) {
		if (sharedLayout != null) {
			PluginInfoData uiTag = (PluginInfoData)sharedLayout.getTag();
			uiTag.state = newState;
			TextView optionText = (TextView)sharedLayout.findViewById(R.id.plugin_item_click);
			optionText.setTextColor(ThemeResources.getColor(R.color.Unite_Blue_Text));
			TextView statusText = (TextView)sharedLayout.findViewById(R.id.plugin_item_status);
			statusText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
			LinearLayout statusLayout = (LinearLayout)sharedLayout.findViewById(R.id.plugin_item_status_layout);
			LoadingHintViewSmall hintViewSmall = (LoadingHintViewSmall)sharedLayout.findViewById(R.id.loading_data_view_anim);
			Button uninstallButton = (Button)sharedLayout.findViewById(R.id.plugin_info_uninstall);
			switch(newState) {
			case CAN_DOWNLOAD:
				uiTag.installed = false;
				optionText.setText(R.string.plug_in_manage_status_download);
				optionText.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.GONE);
				uninstallButton.setVisibility(View.GONE);
				break;
			case DOWNLOADING:
				optionText.setText(R.string.plug_in_manage_status_cancel);
				statusLayout.setVisibility(View.VISIBLE);
				if (hintViewSmall.isAnimating() == false) {
					hintViewSmall.startAnimation();
				}
				// Sizes are held as strings, and values that can't be parsed become 0.0, which
				// shows the connecting text instead of dividing by zero. For example, downloaded
				// "512" of total "2048" gives 0.25, shown as 25.00% in an English locale.
				double total = StringUtils.toDouble(uiTag.totalSize, 0.0);
				if (total != 0.0) {
					double current = StringUtils.toDouble(uiTag.downloadedSize, 0.0);
					double percent = current / total;
					NumberFormat percentFormat = NumberFormat.getPercentInstance();
					percentFormat.setMinimumFractionDigits(2);
					statusText.setText(percentFormat.format(percent));
				} else {
					statusText.setText(R.string.plug_in_manage_status_connecting);
				}
				break;
			case WAITING:
				optionText.setText(R.string.plug_in_manage_status_cancel);
				statusLayout.setVisibility(View.VISIBLE);
				if (hintViewSmall.isAnimating() == false) {
					hintViewSmall.startAnimation();
				}
				statusText.setText(R.string.plug_in_manage_status_connecting);
				break;
			case CAN_INSTALL:
				optionText.setText(R.string.plug_in_manage_status_install);
				statusLayout.setVisibility(View.GONE);
				break;
			case INSTALLING:
				optionText.setText(R.string.plug_in_manage_status_cancel);
				statusText.setText(R.string.plug_in_manage_status_installing);
				break;
			case CAN_USE:
				uiTag.installed = true;
				optionText.setVisibility(View.VISIBLE);
				optionText.setText(R.string.plug_in_manage_status_use);
				statusText.setText("");
				statusLayout.setVisibility(View.GONE);
				break;
			case CAN_UPDATE:
				optionText.setText(R.string.plug_in_manage_status_update);
				statusLayout.setVisibility(View.GONE);
				break;
			case USING:
				optionText.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				hintViewSmall.setVisibility(View.GONE);
				statusText.setText(R.string.plug_in_manage_status_using);
				uninstallButton.setVisibility(View.VISIBLE);
				break;
			case PAUSE:
				optionText.setText(R.string.plug_in_manage_status_continue);
				statusLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call builds a new presenter and replaces the one in the field; its replies arrive on
	 * presenterHandler.
	 */
	final void startPresenter() {
		presenter = new PluginListPresenter(this, presenterHandler);
		presenter.send();
	}

	/**
	 * pluginData must already be set. This method sets fileSuffix, which the pause, delete and
	 * download requests send, and it ends with updateUIResource, which needs titleTextView,
	 * uninstallButton, itemLayout and picImage to be assigned here first.
	 */
	private void initViews() {
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
		mTitleTextView.setText(pluginData.name);
		titleTextView = (TextView)findViewById(R.id.secondary_title_text);

		TextView nameText = (TextView)findViewById(R.id.plugin_item_name);
		nameText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		nameText.setText(pluginData.name);

		TextView sizeText = (TextView)findViewById(R.id.plugin_item_size);
		sizeText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
		sizeText.setText(pluginData.size);
		
		uninstallButton = (Button)findViewById(R.id.plugin_info_uninstall);
		// APK plugins get PluginOpenListener on the button and zip plugins get
		// UninstallClickListener; any other type leaves fileSuffix null and the button without a
		// listener.
		switch(pluginData.type) {
		case APK_PLUG_IN:
			uninstallButton.setOnClickListener(new PluginOpenListener(this));
			fileSuffix = "apk";
			break;
		case ZIP_PLUG_IN:
			uninstallButton.setOnClickListener(new UninstallClickListener(this));
			fileSuffix = "zip";
			break;
		default:
			break;
		}

		TextView infoText = (TextView)findViewById(R.id.plugin_info_text);
		infoText.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_High));
        picImage = (ImageView)findViewById(R.id.plugin_info_pic);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        picImage.getLayoutParams().width = metrics.widthPixels;
        // The picture fills the screen width, and its height is 0.875 of that width; a screen 720
        // px wide gives 630 px.
        picImage.getLayoutParams().height = (int) (0.875F * metrics.widthPixels);
		
        // When the plugin is installed, the stored state is ignored and USING is shown, which also
        // reveals the uninstall button; otherwise the button stays hidden.
        if (pluginData.installed) {
        	updateStatusView(PluginState.USING);
        } else {
        	updateStatusView(pluginData.state);
        	uninstallButton.setVisibility(View.GONE);
        }

        // Fixed plugin ids select the description text; any other id keeps the layout's default
        // text.
        if(pluginData.id.equals("0202"))
        {
        	infoText.setText(R.string.plug_in_info_video);
        }
        else if(pluginData.id.equals("0203"))
        {
        	infoText.setText(R.string.plug_in_info_pdf);
        }
        else if(pluginData.id.equals("0204"))
        {
        	infoText.setText(R.string.plug_in_info_office);
        }
		itemLayout = (RelativeLayout)findViewById(R.id.plugin_item_layout);
		itemLayout.setOnClickListener(clickListener);
		itemLayout.setOnLongClickListener(longClickListener);
		updateUIResource();
	}

	private View.OnClickListener clickListener = new PluginActionClickListener(this);

	private View.OnLongClickListener longClickListener = new PluginActionLongClickListener(this);

	/**
	 * Uses the same DownloadData key as startDownload, the negated hashCode of the id, so the
	 * pause matches that download; it also posts a paused notification.
	 */
	final void pauseDownload() {
		DownloadData data = new DownloadData();
		data.id = -pluginData.id.hashCode();
		data.url = pluginData.url;
		data.contentId = pluginData.id;
		data.contentName = String.valueOf(pluginData.name);
		data.downloadId = pluginData.id;

		DownloadContentPresenter presenter = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", data);
		args.putString("file_suffix", fileSuffix);
		args.putString("url", pluginData.url);
		presenter.sendWithArgs(args);

		NotificationHelper.showDownloadNotification(this, data, DownloadState.DOWNLOAD_PAUSE.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	/**
	 * Sends a delete for the current download key. downloadStatus is 0 only in DOWNLOADING and 1
	 * in every other listed state; a state not listed leaves the field at its default.
	 */
	private void deletePlugin() {
		DownloadData data = new DownloadData();
		data.id = -pluginData.id.hashCode();
		data.url = pluginData.url;
		data.contentId = pluginData.id;

		switch(pluginData.state) {
		case CAN_DOWNLOAD:
		case WAITING:
		case CAN_INSTALL:
		case INSTALLING:
		case CAN_USE:
		case CAN_UPDATE:
		case USING:
		case PAUSE:
			data.downloadStatus = 1;
			break;
		case DOWNLOADING:
			data.downloadStatus = 0;
			break;
		default:
			break;
		}

		DownloadContentPresenter presenter = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_DELETE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", data);
		args.putString("file_suffix", fileSuffix);
		args.putString("url", pluginData.url);
		presenter.sendWithArgs(args);
	}

	private String fileSuffix;
	
	/**
	 * Returns silently if there is no data. With no URL, it copies the URL from each list entry
	 * whose id starts with the plugin id, so the last match wins. If no URL is found, or space is
	 * short, it stops with a toast; otherwise it sends a DOWNLOAD_PLUGIN request and shows a
	 * starting notification.
	 */
	final void startDownload() {
		if (pluginData == null) {
			return;
		}
		if (pluginData.url == null) {
			if (pluginList != null) {
				Iterator iter = pluginList.iterator();
				while (iter.hasNext()) {
					PluginInfoData data = (PluginInfoData)iter.next();
					if (data.id.startsWith(pluginData.id)) {
						pluginData.url = data.url;
					}
				}
			}
		}
		
		if (pluginData.url == null) {
			Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!hasEnoughSpace()) {
			return;
		}

		DownloadData data = new DownloadData();
		data.id = -pluginData.id.hashCode();
		data.url = pluginData.url;
		data.contentId = pluginData.id;
		data.contentName = String.valueOf(pluginData.name);
		data.pluginType = pluginData.type.ordinal();
		data.downloadId = pluginData.id;
		
		DownloadContentPresenter presenter = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN);

		Bundle args = new Bundle();
		args.putString("url", pluginData.url);
		args.putString("file_suffix", fileSuffix);
		// Target folder for unpacking zip plugins; it ends with a separator because
		// PluginInstallReceiver appends entry names to it directly.
		args.putString("UNZIP_PATH", "/data/data/com.beldetix.client/Plugins/");
		args.putSerializable("downloadData", data);
		presenter.sendWithArgs(args);

		NotificationHelper.showDownloadNotification(this, data, DownloadState.DOWNLOAD_STARTING.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
	}

	/**
	 * Needs 5 MB free when StorageUtils reports phone storage and 20 MB otherwise. For example, 10
	 * MB free passes on phone storage but fails with a toast in the other case.
	 */
	private boolean hasEnoughSpace() {
		long requireSpace = StorageUtils.isPhoneStorage() ? (5L*1024*1024) : (20L*1024*1024);
		long freeSpace = StorageUtils.getFreeSpace();

		boolean hasEnoughSpace = true;
		if (freeSpace < requireSpace) {
			hasEnoughSpace = false;
			Toast.makeText(this, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
		}

		return hasEnoughSpace;
	}

	@Override
	public void onCancelDelete() {
	}

	/**
	 * Action 1 cancels the download through deletePlugin, deletes the downloaded file and its
	 * config, and resets progress. Action 2 deletes the installed files, hides the uninstall
	 * button and sets result 0. Both end in CAN_DOWNLOAD; other ids, or null data, do nothing.
	 */
	@Override
	public void onConfirmDelete(int actionId) {
		if (pluginData != null) {
			switch(actionId) {
			case 1:
				deletePlugin();
				PluginUtils.deletePath(pluginData.downloadPath);
				HttpStorageUtils.deleteConfig(pluginData.id);
				pluginData.downloadedSize = "0.0";
				updateStatusView(PluginState.CAN_DOWNLOAD);
				break;
			case 2:
				PluginUtils.deletePath(pluginData.installPath);
				pluginData.downloadedSize = "0.0";
				updateStatusView(PluginState.CAN_DOWNLOAD);
				uninstallButton.setVisibility(View.GONE);
				setResult(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_info);

		String pluginId = getIntent().getStringExtra("PLUGIN_ID_TAG");
		// buildInfo may return null or data without an id; in that case none of the setup below
		// runs and no receiver is registered.
		pluginData = PluginUtils.createPluginBuilder(pluginId).buildInfo(this);

		if (pluginData != null && pluginData.id != null) {
			sharedLayout = (LinearLayout)findViewById(R.id.plugin_info_layout);
			sharedLayout.setTag(pluginData);
			// The class is named explicitly because the local variable of the same name hides the
			// static field.
			PluginInfo.pluginId = pluginId;
			initViews();

			// Package added and removed broadcasts carry data with the package scheme, so the
			// filter must declare it or PackageChangeReceiver2 would get nothing.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			intentFilter.addDataScheme("package");
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these statics makes updateStatusView stop updating this page's layout.
		sharedLayout = null;
		pluginId = null;
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUIResource();
	}

	/**
	 * Runs from initViews and from every onResume, so a theme changed while the user was away
	 * shows on return.
	 */
	@Override
	public void updateUIResource() {
		findViewById(R.id.secondary_title_layout).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		findViewById(R.id.secondary_title_back_button).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
		titleTextView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));

		ImageView pluginIcon = (ImageView)findViewById(R.id.plugin_item_icon);
		pluginIcon.setImageDrawable(ThemeResources.getDrawable(pluginData.iconResId));
		uninstallButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		uninstallButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));

		itemLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
		ImageView lineImage = (ImageView)itemLayout.findViewById(R.id.plugin_info_line);
		lineImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line));

		((ScrollView)findViewById(R.id.plugin_info_scrollview)).setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		((LinearLayout)findViewById(R.id.plugin_info_linearlayout)).setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		((RelativeLayout)findViewById(R.id.plugin_info_text_layout)).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_info_bg));
		
		// The same fixed ids choose the matching picture; any other id leaves the picture unset.
		if(pluginData.id.equals("0202"))
        {
			picImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_video_info));
        }
        else if(pluginData.id.equals("0203"))
        {
        	picImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_pdf_info));
        }
        else if(pluginData.id.equals("0204"))
        {
        	picImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_office_info));
        }
	}

	/**
	 * Holds this activity; onCreate registers it and onDestroy unregisters it.
	 */
	private BroadcastReceiver receiver = new PackageChangeReceiver2(this);
	/**
	 * Hands the path to ErrorMessages.installApk with this activity as context.
	 */
	void installApk(String apkPath) {
		ErrorMessages.installApk(this,apkPath);
	}
}
