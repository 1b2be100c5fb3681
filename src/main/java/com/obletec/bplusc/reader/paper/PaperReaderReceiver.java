/*
 * Broadcast receiver for the paper reader that reacts to two actions. A plugin-unzip-completed
 * broadcast whose plugin ID starts with "04" closes the TTS loading dialog and, if the reader is
 * the current activity, shows a PluginSetupedDialog named after the plugin. A connectivity change
 * is forwarded to the web view and, once the network is connected, starts loading content if
 * nothing is rendered and no load is running.
 */
package com.obletec.bplusc.reader.paper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginSetupedDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;

class PaperReaderReceiver extends BroadcastReceiver {
    final MnPaperReader reader;

    PaperReaderReceiver(MnPaperReader reader) {
        this.reader = reader;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client".equals(action)) {
            String id = intent.getStringExtra("PLUGIN_ID_TAG");
            if ((id != null) && (id.startsWith("04"))) {
                if (this.reader.ttsLoadingDialog != null) {
                    this.reader.ttsLoadingDialog.close();
                }
                // The dialog is shown only while the reader is the current activity, since it uses
                // the reader's fragment manager; any failure while building the plugin info is
                // printed and swallowed.
                if ((CMActivity.getCurrentActivity() instanceof MnPaperReader)) {
                    try {
                        PluginInfoData data = PluginUtils.createPluginInfo(MnPaperReader.instance, id);
                        PluginSetupedDialog pluginSetuped = new PluginSetupedDialog(data.pluginName);
                        pluginSetuped.setBookId(id);
                        pluginSetuped.showDialog(this.reader.getSupportFragmentManager(), "plugin");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (this.reader.webView != null) {
                    this.reader.webView.onNetworkChanged();
                }
                ConnectivityManager cm = (ConnectivityManager) MnPaperReader.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Requires an active, connected network plus contentRendered false and isLoading
                // false, so a reconnect neither restarts a load already in flight nor replaces
                // content already shown.
                if ((info != null) && (info.getState() == NetworkInfo.State.CONNECTED) && (!this.reader.contentRendered) && (this.reader.isLoading == false)) {
                    this.reader.loadContent();
                    return;
                }
            }
        }
    }
}
