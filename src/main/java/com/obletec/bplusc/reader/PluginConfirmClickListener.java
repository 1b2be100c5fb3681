/*
 * Handles the confirm button of the plugin download dialog. After checks for external storage and
 * network, it builds the plugin's info from downloadId and stops with a toast if the plugin
 * already counts as installed. A plugin ready to install is passed on by an in-app install or
 * unzip broadcast. Any other plugin gets a fresh download. For that, it picks the file suffix and
 * progress handler by plugin type, then asks the plugin list presenter to find the plugin. The
 * presenter's reply goes to the dialog's downloadHandler.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginState;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.SkinManagement;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

class PluginConfirmClickListener implements View.OnClickListener {

    final PluginDownloadDialog owner;
	private final ReaderDialog dialog;

	PluginConfirmClickListener(PluginDownloadDialog owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, so every outcome below, the early returns included, leaves it
		// dismissed.
		dialog.dismiss();
		
		if (!StorageUtils.isExternalStorageMounted()) {
			Toast.makeText(
					owner.activity,
					R.string.plug_in_no_sdcard_alert,
					Toast.LENGTH_SHORT).show();
		} else {
			NetworkManager networkManager = NetworkManager.getInstance(owner.activity);
	        if (!networkManager.isNetworkAvailable()) {
				Toast.makeText(owner.activity, owner.getString(R.string.network_error_hint),
						Toast.LENGTH_SHORT).show();
				return;
	        }
			// pluginInfo is stored on the owner because PluginDownloadHandler later reads its
			// pluginId, versionCode and type when the reply arrives.
			owner.pluginInfo = PluginUtils.createPluginInfo(
					owner.activity, owner.downloadId);

			// A usable plugin counts as installed, but one whose id starts with "01" counts so
			// only if the package check with 5 passes; otherwise it falls through to download.
			if (owner.pluginInfo.state == PluginState.CAN_USE
					|| owner.pluginInfo.state == PluginState.USING) {
				// 以"01"开头的插件还需检查是否已安装
				if (owner.pluginInfo.pluginId.startsWith("01")) {
					if (PluginUtils.isPluginInstalledWithVersion(
							owner.activity, owner.pluginInfo.packageName, 5)) {
						Toast.makeText(owner.activity,
								R.string.plug_in_manage_status_installed,
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(owner.activity,
							R.string.plug_in_manage_status_installed,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (owner.pluginInfo.state == PluginState.CAN_INSTALL) {
				switch (owner.pluginInfo.type) {
				case APK_PLUG_IN:
				case SKIN:
					// setPackage limits both broadcasts to this app's own package, so only its
					// receivers get the install or unzip request.
					Intent installIntent = new Intent("PLUGIN_INSTALL_ACTIONcom.beldetix.client");
					installIntent.setPackage(owner.activity.getPackageName());
					installIntent.putExtra("APK_PATH",
							owner.pluginInfo.filePath);
					owner.activity.sendBroadcast(installIntent);
					break;
                case FONT:
				case ZIP_PLUG_IN:
					// FONT and ZIP_PLUG_IN share the unzip route, and the plugin id travels with
					// the request under PLUGIN_ID_TAG.
					Intent unZipIntent = new Intent("PLUGIN_UNZIP_ACTIONcom.beldetix.client");
					unZipIntent.setPackage(owner.activity.getPackageName());
					unZipIntent.putExtra("ZIP_PATH",
							owner.pluginInfo.filePath);
					String outPutPath = "/data/data/com.beldetix.client/Plugins/";
					unZipIntent.putExtra("UNZIP_PATH", outPutPath);
					unZipIntent.putExtra("PLUGIN_ID_TAG",
							owner.pluginInfo.pluginId);
					owner.activity.sendBroadcast(unZipIntent);
					break;
				}
			} else {
	            // Any state other than CAN_INSTALL leads to a fresh download, including an
	            // uninstalled "01" plugin that passed the checks above.
	            switch(owner.pluginInfo.type) {
                case ZIP_PLUG_IN:
	                owner.fileSuffix = "zip";
	                owner.pluginHandler = PluginInfo.handler;
	                break;
                case FONT:
                    owner.fileSuffix = "zip";
                    owner.pluginHandler = FontManagement.handler;
                    break;
	            case APK_PLUG_IN:
	                owner.fileSuffix = "apk";
	                owner.pluginHandler = PluginInfo.handler;
	                break;
	            case SKIN:
                    owner.fileSuffix = "apk";
	                owner.pluginHandler = SkinManagement.handler;
	                break;
	            }
	            // fileSuffix and pluginHandler must already be set here, because
	            // PluginDownloadHandler reads both when the list reply comes back through
	            // downloadHandler.
	            Toast.makeText(owner.activity, R.string.plug_in_background_downloading_tip, Toast.LENGTH_SHORT).show();
	            new PluginDownloadPresenter(owner.activity, owner.downloadHandler, owner.downloadId, owner.pluginInfo.type).send();
			}
		}
	}

}
