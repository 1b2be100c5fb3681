/*
 * Receives broadcasts for the TTS plugin screen. A skin switch action makes TTSManagement reload
 * its UI resources and item resources. A plugin unzip action shows a PluginSetupedDialog, but only
 * for plugin ids starting with "04" and only while a book, local book or paper reader instance
 * exists.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;

class TTSBroadcastReceiver extends BroadcastReceiver{
    final TTSManagement management;
    TTSBroadcastReceiver(TTSManagement skinManagement){
        this.management = skinManagement;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The skin action is matched ignoring case, while the unzip action must match exactly.
        if ("SKIN_SWITCH_BROADCASTcom.beldetix.client".equalsIgnoreCase(action))
        {
            management.updateUIResource();
            management.refreshItemResources();
        }
        // 插件解压完成
        if ("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client".equals(action))
        {
            String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
            // A missing PLUGIN_ID_TAG extra yields null and is skipped. Ids such as "0401" and
            // "0402", which TTSClickListener handles, pass the prefix test.
            if (pluginId != null && pluginId.startsWith("04")
                    && (BookReader.getInstance() != null || LocalBookReader.getInstance() != null
                            || MnPaperReader.getInstance() != null))
            {
                try
                {
                    // Building the plugin info or showing the dialog may throw. The exception is
                    // printed and the broadcast ends without a dialog.
                    PluginInfoData info = PluginUtils.createPluginInfo(management, pluginId);
                    PluginSetupedDialog dialog = new PluginSetupedDialog(info.pluginName);
                    // The plugin id is passed to the dialog as its book id.
                    dialog.setBookId(pluginId);
                    dialog.show(management.getSupportFragmentManager(), "plugin");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
