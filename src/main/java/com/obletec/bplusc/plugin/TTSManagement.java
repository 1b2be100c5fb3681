/*
 * Activity that lists the male and female text-to-speech voice packs and lets the user download,
 * pause, cancel or delete them. Each row is a RelativeLayout whose tag is its PluginInfoData, and
 * updateItemStatus writes a new state into that tag while switching the row's texts and spinner.
 * Rows live in the static pluginViews map keyed by plug-in id; onCreate creates it before
 * initViews fills it, and onDestroy empties it. Download requests go through
 * DownloadContentPresenter with the shared static handler, and a registered receiver handles skin
 * switches and unzip completions.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.plugin.model.Plugin0401;
import com.obletec.bplusc.plugin.model.Plugin0402;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.PluginListPresenter;
import com.obletec.bplusc.reader.recentlyread.NotificationHelper;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.iflytek.speech.SpeechUser;
import com.iflytek.speech.SpeechUser.ResourceType;
import com.beldetix.client.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TTSManagement extends CMActivity implements PluginCallback {
	
	/**
	 * Being static, it is built once when the class loads and shared by every instance; each
	 * download presenter created in this class posts to it.
	 */
	public static Handler handler = new Handler(new TTSDownloadCallback());
	
	private LinearLayout pluginListLayout;
	private RelativeLayout itemLayout;
	private LinearLayout.LayoutParams itemLayoutParams;
	private TextView titleTextView;
	private LayoutInflater inflater;
	
	PluginListPresenter presenter;

	/**
	 * Registered in onCreate for the skin-switch and unzip-completed actions, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver unzipReceiver = new TTSBroadcastReceiver(this);

	private Handler presenterHandler = new TTSUpdateHandler(this);
	
	private View.OnClickListener itemClickListener = new TTSClickListener(this);
	
	private View.OnLongClickListener itemLongClickListener = new TTSLongClickListener(this);
	
	String pendingPluginId;
	List pluginInfos;
	/**
	 * The row a delete confirmation applies to; onConfirmDelete acts on it and then clears it.
	 */
	RelativeLayout currentLayout;
	
	/**
	 * Replaced by a new map in onCreate and cleared and nulled in onDestroy, so it holds rows only
	 * between those two calls.
	 */
	static Map pluginViews;
	
    /**
     * Inflates one voice row and also leaves it in itemLayout. isInUse hides the size label, and
     * the id "normal" gets no long-click (delete) listener. An installed plug-in starts as USING
     * whatever its stored state.
     */
    private RelativeLayout createPluginItem(boolean isInUse, PluginInfoData info){
	    itemLayout = (RelativeLayout) inflater.inflate(R.layout.tts_item, null);
	    //图标
	    ImageView imageView = (ImageView) itemLayout.findViewById(R.id.plugin_item_icon);
	    imageView.setBackgroundDrawable(ThemeResources.getDrawable(info.iconResId));

	    //标题
	    TextView textView = (TextView) itemLayout.findViewById(R.id.plugin_item_name);
	    textView.setText(info.name);

	    //大小
	    TextView sizeTextView = (TextView) itemLayout.findViewById(R.id.plugin_item_size);
	    if (isInUse) {
	    	sizeTextView.setVisibility(View.GONE);
	    } else {
	    	sizeTextView.setText(info.size);
	    }
	    
	    //绑定监听器
	    itemLayout.setOnClickListener(itemClickListener);
	    if (!info.id.equals("normal")) {
	    	itemLayout.setOnLongClickListener(itemLongClickListener);
	    }
	    
	    //设置Tag
	    itemLayout.setTag(info);
	    
	    //显示状态
	    if (info.installed) {
		    updateItemStatus(itemLayout, PluginState.USING);
	    } else {
		    updateItemStatus(itemLayout, info.state);
	    }
	    
		return itemLayout;
    }

    /**
     * The download id is the negated hash of the plug-in id, as in downloadPlugin, so both
     * requests name the same download. For example, an id whose hashCode is 1234 maps to -1234. A
     * paused notification is then shown.
     */
    void pauseDownload(RelativeLayout layout) {
		PluginInfoData data = (PluginInfoData) layout.getTag();
		DownloadData downloadData = new DownloadData();
		downloadData.id = -data.id.hashCode();
		downloadData.url = data.downloadUrl;
		downloadData.contentId = data.id;
		downloadData.contentName = String.valueOf(data.name);
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", downloadData);
		args.putString("file_suffix", "zip");
		args.putString("url", data.downloadUrl);
		p.sendWithArgs(args);
		NotificationHelper.showDownloadNotification(this, downloadData, DownloadState.DOWNLOAD_PAUSE.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
    }

    private void deleteDownload(RelativeLayout layout) {
		PluginInfoData pluginInfoData = (PluginInfoData) layout.getTag();
		DownloadData downloadData = new DownloadData();
		downloadData.url = pluginInfoData.downloadUrl;
		downloadData.contentId = pluginInfoData.id;
		// Only an active DOWNLOADING row sends status 0; every other state, WAITING included,
		// sends 1.
		switch (pluginInfoData.state) {
		case WAITING:
			downloadData.status = 1;
			break;
		case DOWNLOADING:
			downloadData.status = 0;
			break;
		case USING:
		case CAN_UPDATE:
		case CAN_USE:
		case INSTALLING:
		case CAN_INSTALL:
		case CAN_DOWNLOAD:
		case PAUSE:
			downloadData.status = 1;
			break;
		}
		DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN_DELETE);
		Bundle args = new Bundle();
		args.putSerializable("downloadData", downloadData);
		args.putString("file_suffix", "zip");
		args.putString("url", pluginInfoData.downloadUrl);
		p.sendWithArgs(args);
    }

	/**
	 * A font or skin screen's row for one plug-in: its name and size, the screen's click listener,
	 * the long-click (delete) listener for all but the built-in one, and its state.
	 */
	static RelativeLayout createItem(LayoutInflater inflater, PluginInfoData info, String builtInId,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		// Unlike createPluginItem, this sets no icon and applies the stored state as is, without
		// checking the installed flag.
		RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.tts_item, null);
		((TextView) item.findViewById(R.id.plugin_item_name)).setText(info.name);
		((TextView) item.findViewById(R.id.plugin_item_size)).setText(info.size);
		item.setOnClickListener(clickListener);
		if (!builtInId.equals(info.id)) {
			item.setOnLongClickListener(longClickListener);
		}
		item.setTag(info);
		updateItemStatus(item, info.state);
		return item;
	}

	/**
	 * The state is stored in the row's tag before the views change. CAN_USE and CAN_DOWNLOAD also
	 * set the installed flag, and INSTALLING leaves the status layout's visibility as it was.
	 */
	static void updateItemStatus(RelativeLayout layout, PluginState state) {
		PluginInfoData info = (PluginInfoData) layout.getTag();
		if (info != null) {
			info.state = state;
		}
		TextView clickTextView = (TextView) layout.findViewById(R.id.plugin_item_click);
		TextView statusTextView = (TextView) layout.findViewById(R.id.plugin_item_status);
		LinearLayout statusLayout = (LinearLayout) layout.findViewById(R.id.plugin_item_status_layout);

		LoadingHintViewSmall loadingHintView = (LoadingHintViewSmall) layout.findViewById(R.id.loading_data_view_anim);
		switch (state) {
		case WAITING:
			clickTextView.setText(R.string.plug_in_manage_status_cancel);
			statusLayout.setVisibility(View.VISIBLE);
			if (!loadingHintView.isAnimating()) {
				loadingHintView.startAnimating();
			}
			loadingHintView.setVisibility(View.VISIBLE);
			statusTextView.setText(R.string.plug_in_manage_status_waiting);
			break;
		case DOWNLOADING:
			clickTextView.setText(R.string.plug_in_manage_status_cancel);
			statusLayout.setVisibility(View.VISIBLE);
			if (!loadingHintView.isAnimating()) {
				loadingHintView.startAnimating();
			}
			loadingHintView.setVisibility(View.VISIBLE);
			// A total that parses to 0 shows the connecting text and avoids the division. For
			// example, 512 downloaded of 2048 gives 0.25, shown as 25.00% with two fraction digits
			// in a locale-dependent format.
			double fileTotalLength = StringUtils.parseDouble(info.totalSize, 0);
			if (fileTotalLength != 0) {
				double percent =  Double.parseDouble(info.downloadedSize) / fileTotalLength;
				NumberFormat nf = NumberFormat.getPercentInstance();  
				nf.setMinimumFractionDigits(2);
				statusTextView.setText(nf.format(percent));
			} else {
				statusTextView.setText(R.string.plug_in_manage_status_connecting);
			}
			break;
		case USING:
			clickTextView.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			loadingHintView.setVisibility(View.GONE);
			statusTextView.setText(R.string.plug_in_manage_status_installed);
			break;
		case CAN_USE:
			info.installed = true;
			clickTextView.setVisibility(View.VISIBLE);
			clickTextView.setText(R.string.plug_in_manage_status_use);
			statusTextView.setText("");
			statusLayout.setVisibility(View.GONE);
			break;
		case CAN_INSTALL:
			clickTextView.setText(R.string.plug_in_manage_status_install);
			statusLayout.setVisibility(View.GONE);
			break;
		case CAN_UPDATE:
			clickTextView.setText(R.string.plug_in_manage_status_update);
			statusLayout.setVisibility(View.GONE);
			break;
		case CAN_DOWNLOAD:
			info.installed = false;
			clickTextView.setText(R.string.plug_in_manage_status_download);
			clickTextView.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.GONE);
			break;
		case INSTALLING:
			clickTextView.setText(R.string.plug_in_manage_status_cancel);
			statusTextView.setText(R.string.plug_in_manage_status_installing);
			break;
		case PAUSE:
			clickTextView.setText(R.string.plug_in_manage_status_continue);
			statusLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds the two rows from the Plugin0401 and Plugin0402 builders, adds them to the list,
	 * registers them in pluginViews and themes them; pluginViews must already exist.
	 */
	private void initViews() {
		pluginListLayout = (LinearLayout) findViewById(R.id.plugin_manage_layout);
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
		titleTextView = (TextView)findViewById(R.id.secondary_title_text);
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every row shares this one fixed height from resources and fills the width.
		int itemHeight = (int)getResources().getDimension(R.dimen.plugin_manage_item_height);
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);
		mTitleTextView.setText(R.string.tts_manage_title);
		
		PluginInfoData data;
			data = new Plugin0401().buildInfo(this);
			RelativeLayout maleItem = createPluginItem(false, data);
			pluginListLayout.addView(maleItem, itemLayoutParams);
			pluginViews.put(data.id, maleItem);
		
			data = new Plugin0402().buildInfo(this);
			RelativeLayout femaleItem = createPluginItem(false, data);
			pluginListLayout.addView(femaleItem, itemLayoutParams);
			pluginViews.put(data.id, femaleItem);
		
		refreshItemResources();
		
	}
	
	/**
	 * Needs the row's tag. With no URL it copies one from pluginInfos, keeping the last entry
	 * whose id starts with this row's id; if there is still none it shows a toast and stops.
	 */
	final void downloadPlugin(RelativeLayout layout) {
		PluginInfoData pluginInfoData = (PluginInfoData) layout.getTag();
		if (pluginInfoData.downloadUrl == null && pluginInfos != null) {
			for (Object object : pluginInfos) {
				PluginInfoData data = (PluginInfoData) object;
				if (data.id.startsWith(pluginInfoData.id)) {
					pluginInfoData.downloadUrl = data.downloadUrl;
				}
			}
		}
		if (pluginInfoData.downloadUrl == null) {
			Toast.makeText(this, R.string.plug_in_cant_download_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		// Free space is checked before any request is sent; if it is short, the toast is the only
		// effect.
		if (checkSpaceAvailable()) {
			DownloadData downloadData = new DownloadData();
			downloadData.id = -pluginInfoData.id.hashCode();
			downloadData.url = pluginInfoData.downloadUrl;
			downloadData.contentId = pluginInfoData.id;
			downloadData.contentName = String.valueOf(pluginInfoData.name);
			DownloadContentPresenter p = new DownloadContentPresenter(this, handler, DownloadAction.DOWNLOAD_PLUGIN);
			Bundle args = new Bundle();
			args.putString("url", pluginInfoData.downloadUrl);// 下载的内容资源URL
			args.putString("download_id", pluginInfoData.id);// 下载资源的ID
			args.putString("file_suffix", "zip");
			// The archive is unpacked into the voice directory whose Male and Female subfolders
			// the PluginUtils voice checks look in.
			args.putString("UNZIP_PATH", "/sdcard/Reader_beldetix/TTS/");
			args.putSerializable("downloadData", downloadData);
			p.sendWithArgs(args); // 根据bundle对象的内容，下载对应的内容
			SpeechUser speechUser = SpeechUser.getUser();  
			// log in to the speech service when the synthesis licence check fails
			if(speechUser.checkLicence(this, "YOUR_APP_ID", ResourceType.SYNTH)!= 0) {  
					SpeechUser.getUser().login(this, null, null, "appid=YOUR_APP_ID,surl=http://tts.example/index.htm,bsts=0", null);  
					
					speechUser.logout();  
			}  
			NotificationHelper.showDownloadNotification(this, downloadData, DownloadState.DOWNLOAD_STARTING.ordinal(), NotificationType.NOTIFICATION_DOWNLOAD_PLUGIN);
		}
	}

	final void refreshPlugins() {
	}

	private boolean checkSpaceAvailable() {
		// Requires at least 20 MiB (20971520 bytes) free, lowered to 5 MiB (5242880 bytes) when
		// storage is phone memory.
		long mningSize = 20 * 1024 * 1024;
		if (StorageUtils.isPhoneStorage()) {
			mningSize = 5 * 1024 * 1024;
		}
		if (StorageUtils.getFreeSpace() < mningSize) {
			Toast.makeText(this, R.string.download_notenough_space, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the no-title feature to be requested before setContentView and throws
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_management);
		// The map must exist before initViews, which puts both rows into it.
		pluginViews = new HashMap();
		initViews();
		//skin change and plugin unzip complete
		IntentFilter filter = new IntentFilter();
		filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
		filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");
		registerReceiver(unzipReceiver, filter);
		initPresenter();
	}

	/**
	 * Re-applies the theme drawables to each registered row, reading the icon id from the row's
	 * tag. It runs at the end of initViews and on every resume.
	 */
	final void refreshItemResources() {
		for (Iterator iterator = pluginViews.values().iterator(); iterator.hasNext();) {
			RelativeLayout layout = (RelativeLayout) iterator.next();
			
			layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.plugin_item_bg));
			ImageView imageView = (ImageView) layout.findViewById(R.id.plugin_item_imageview);
			imageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.plugin_setting_line));
			//图标
			imageView = (ImageView) layout.findViewById(R.id.plugin_item_icon);
			imageView.setImageDrawable(ThemeResources.getDrawable(((PluginInfoData)layout.getTag()).iconResId));

		}
	}
	
	final void initPresenter() {
		presenter = new PluginListPresenter(this, presenterHandler);
		presenter.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pluginViews != null) {
			pluginViews.clear();
		}
		// Nulled after clearing so the static field no longer holds rows from a destroyed
		// activity.
		pluginViews = null;

		unregisterReceiver(unzipReceiver);
	}
	
	protected void onResume(){
		super.onResume();
		// Theme values are re-applied on each resume, after the first build done in onCreate.
		updateUIResource();
		refreshItemResources();
	}

	@Override
	public void onCancelDelete() {
	}

	/**
	 * Acts on currentLayout. Target 1 cancels a download and removes its partial files and saved
	 * config, and target 2 removes the installed files. Both reset the row to CAN_DOWNLOAD with a
	 * downloaded size of zero; any other target changes nothing.
	 */
	@Override
	public void onConfirmDelete(int target) {
		if (currentLayout != null) {
			PluginInfoData info = (PluginInfoData) currentLayout.getTag();
			if (info != null) {
				switch (target) {
				case 1:
					// cancel the download
					deleteDownload(currentLayout);
					PluginUtils.deletePath(info.downloadPath);
					HttpStorageUtils.deleteConfig(info.id);
					info.downloadedSize = "0.0";
					updateItemStatus(currentLayout, PluginState.CAN_DOWNLOAD);
					break;
				case 2:
					// delete the installed plugin
					PluginUtils.deletePath(info.installPath);
					info.downloadedSize = "0.0";
					updateItemStatus(currentLayout, PluginState.CAN_DOWNLOAD);
					// The unzip-completed action is reused to announce the removal, with the id
					// under the key PIUGIN_ID.
					Intent intent = new Intent("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client"); 
					intent.putExtra("PIUGIN_ID", info.id); 
					sendBroadcast(intent);
					break;
				default:
					break;
				}
				// Cleared so a later confirmation cannot act on the same row; it stays set when
				// the row had no tag.
				currentLayout = null;
			}
		}
	}
	
	@Override
	public void updateUIResource() {
		findViewById(R.id.secondary_title_layout).setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		findViewById(R.id.secondary_title_back_button).setBackgroundDrawable(
				ThemeResources.getDrawable(R.drawable.back_button_background));
		titleTextView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
		ScrollView sv = (ScrollView)findViewById(R.id.plugin_manage_scrollview);
		sv.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
	}
}
