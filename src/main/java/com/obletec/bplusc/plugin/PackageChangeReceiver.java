/*
 * Keeps skin plugin items in step with package installs and removals. Every item view whose
 * PluginInfoData names the changed package is updated. On install, the item is marked CAN_USE and
 * its downloaded file and stored config are deleted. On removal, the item is marked not installed
 * and CAN_DOWNLOAD and its file is deleted. If the removed package is the saved skin mode, the
 * receiver reapplies management's currentPlugin.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.util.Collection;

class PackageChangeReceiver extends BroadcastReceiver{
    final SkinManagement management;
    PackageChangeReceiver(SkinManagement skinManagement){
        this.management = skinManagement;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // 去掉 "package:" 前缀
        String pkName = intent.getDataString().substring(8);
        if (SkinManagement.pluginViews == null)
        {
            return;
        }
        // The loop checks every item rather than stopping at the first match, so all entries that
        // share a package name are updated.
        for (RelativeLayout layout : (Collection<RelativeLayout>) SkinManagement.pluginViews.values())
        {
            PluginInfoData info = (PluginInfoData) layout.getTag();
            if (pkName.equals(info.packageName))
            {
                if (action.equals("android.intent.action.PACKAGE_ADDED"))
                {
                    // 安装成功
                    SkinManagement.updateItemStatus(layout, PluginState.CAN_USE);
                    // Progress is reset to the same string form that DownloadMessageCallback
                    // writes, for example "0.0".
                    info.progress = "0.0";
                    PluginUtils.deletePath(info.filePath);
                    HttpStorageUtils.deleteConfig(info.pluginId);
                }
                else if (action.equals("android.intent.action.PACKAGE_REMOVED"))
                {
                    // 删除成功
                    info.installed = false;
                    SkinManagement.updateItemStatus(layout, PluginState.CAN_DOWNLOAD);
                    PluginUtils.deletePath(info.filePath);
                    // Only a removal of the package stored as the skin mode triggers applySkin,
                    // which receives management.currentPlugin.
                    if (pkName.equals(ReaderPreferences.getSkinMode()))
                    {
                        management.applySkin(management.currentPlugin);
                    }
                }
            }
        }
    }

}
