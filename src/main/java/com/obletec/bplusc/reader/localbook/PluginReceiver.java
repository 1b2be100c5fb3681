/*
 * Reacts to two broadcasts for the reader: a finished plugin unzip and a connectivity change. A
 * plugin id starting with 03 reloads fonts into the content view and the setting view. An id
 * starting with 04 refreshes the TTS panel and, when the reader is the current activity, shows a
 * setup dialog. A connection coming back resumes online speech that was playing and not paused.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginSetupedDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Handle plugin installed into system and do initialization later
 *
 */
class PluginReceiver extends BroadcastReceiver {
    final LocalBookReader reader;

    PluginReceiver(LocalBookReader localBookReader) {
        super();
        reader = localBookReader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client".equals(action)) {
            // 根据插件pluginID进行逻辑判断
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            if (pluginId != null) {
                // Plugins are told apart only by id prefix, and any other prefix is ignored.
                if (pluginId.startsWith("03")) {
                    // 解压完后自定再加载
                    reader.contentView.loadFonts("/sdcard/Reader_beldetix/Fonts/");
                    if (reader.settingView != null) {
                        reader.settingView.setFontList(reader.contentView.fontList);
                    }
                } else if (pluginId.startsWith("04")) {
                    // TTS插件
                    if (reader.ttsMorePanel != null) {
                        reader.ttsMorePanel.refreshPanel();
                    }
                    // The setup dialog is shown only while the current activity is a
                    // LocalBookReader, using the reader's fragment manager.
                    if (CMActivity.getCurrentActivity() instanceof LocalBookReader) {
                        try {
                            PluginInfoData info = PluginUtils
                                    .createPluginInfo(LocalBookReader.instance, pluginId);
                            PluginSetupedDialog dialog = new PluginSetupedDialog(
                                    info.pluginName);
                            dialog.setBookId(pluginId);
                            dialog.showDialog(
                                    reader.getSupportFragmentManager(), "plugin");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络状态变化,imply从无网络到联网的变化
            // The connectivity manager comes from LocalBookReader.instance, so that static field
            // must be set when this broadcast arrives.
            ConnectivityManager manager = (ConnectivityManager) LocalBookReader.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                // 如果处于联网播报状态,就默认继续播报
                if (reader.onlineVoice && reader.ttsPlaying && !reader.ttsPaused) {
                    reader.resumePlayback();
                }
            }
        }
    }
}
