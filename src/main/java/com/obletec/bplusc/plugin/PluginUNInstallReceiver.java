/*
 * Handles package broadcasts for the night skin package by deleting its stored file, found either
 * from the plugin record's local path or from a hashed name of its download URL in the books
 * folder. On a package removal, if the main bookshelf activity exists, the night skin is the saved
 * choice and applying it fails, it falls back to the default skin, broadcasts the skin switch and
 * saves night mode off.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ResourceUtils;

public class PluginUNInstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Any failure here, including null intent data, is swallowed so the skin check below still
        // runs.
        try
        {
            String dataString = intent.getDataString();
            // Drops the first eight characters, the length of the package: scheme prefix on
            // package broadcast data, leaving the bare package name.
            String packageName = dataString.substring(8);
            if ("com.ophone.reader.skin.night".equals(packageName))
            {
                PluginInfoData nightSkin = PluginUtils.createPluginInfo(context, "0101");                   
                if (nightSkin.localPath != null)
                {
                    PluginUtils.deletePath(nightSkin.localPath);
                }
                else if (nightSkin.downloadUrl != null)
                {
                    // Without a stored path, the file name is rebuilt from a hash of the download
                    // URL plus .apk under the books folder.
                    nightSkin.localPath = "/sdcard/Reader_beldetix/Books/"
                        + HttpStorageUtils.hashOf(nightSkin.downloadUrl) + ".apk";
                    PluginUtils.deletePath(nightSkin.localPath);
                }
            }
        }
        catch (Exception e)
        {
            // do nothing
        }

        if (action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            if (LocalMainActivity.getInstance() != null
                && "com.ophone.reader.skin.night".equals(ReaderPreferences.getSkinName())
                && !ResourceUtils.applySkinPackage("com.ophone.reader.skin.night"))
            {
                ResourceUtils.applySkinPackage("");
                ReaderPreferences.setSkinName("default");
                context.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                ReaderPreferences.setNightMode(false);
                ReaderPreferences.commit();
            }
        }
    }
}
