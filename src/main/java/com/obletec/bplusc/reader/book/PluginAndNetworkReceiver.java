/*
 * Handles two broadcasts for the reader: plugin unpack completion and connectivity change. A font
 * plugin points the content view at the font directory and syncs the display settings view; a
 * read-aloud plugin refreshes the TTS panel and, if a BookReader is in front, shows a setup
 * dialog. A connectivity change closes the TTS loading dialog and, once connected, calls
 * pauseReading for online read-aloud that is playing and not ended.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginSetupedDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/** 插件以及网络广播接收器 */
class PluginAndNetworkReceiver extends BroadcastReceiver {
  final BookReader reader;

  PluginAndNetworkReceiver(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client".equals(action)) {
      String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
      // Without a plugin id the kind of plugin can't be told from its prefix, so the broadcast is
      // dropped.
      if (pluginId == null) {
        return;
      }
      // 字体插件
      if (pluginId.startsWith("03")) {
        reader.contentView
            .setFontDirectory("/sdcard/Reader_beldetix/Fonts/");
        if (reader.readerDisplaySettingView != null) {
          reader.readerDisplaySettingView
              .setFontPath(reader.contentView.fontPath);
        }
      }
      // 语音朗读插件
      if (pluginId
          .startsWith("04")) {
        if (reader.ttsMoreView != null) {
          reader.ttsMoreView.refresh();
        }
        // The dialog is shown only when the current activity is a BookReader; any exception while
        // building the plugin info or the dialog is printed and ignored.
        if (CMActivity
            .getCurrentActivity() instanceof BookReader) {
          try {
            PluginInfoData info = PluginUtils
                .createPluginInfo(reader.context,
                    pluginId);
            PluginSetupedDialog setuped = new PluginSetupedDialog(
                info.pluginName);
            setuped.setBookId(pluginId);
            android.support.v4.app.FragmentTransaction transaction = reader
                .getSupportFragmentManager().beginTransaction();
            transaction.add(setuped, "plugin");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the cost that the fragment may be lost on restore.
            transaction.commitAllowingStateLoss();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      // Any connectivity change dismisses ttsLoadingDialog first, whether or not a network is now
      // up.
      if (reader.ttsLoadingDialog != null) {
        reader.ttsLoadingDialog.dismiss();
      }
      ConnectivityManager manager = (ConnectivityManager) reader.context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = manager.getActiveNetworkInfo();
      // Only a connected active network goes on; a null network info or any other state does
      // nothing more.
      if (info != null
          && info.getState() == NetworkInfo.State.CONNECTED) {
        if (reader.isTtsOnline && reader.ttsPlaying && !reader.mTtsEnded) {
          reader.pauseReading();
        }

      }
    }
  }
}
