/*
 * Handles taps on the bottom popup menu, whose items carry numeric tags. Tag 40 toggles between
 * resuming and pausing the book's downloads, and tag 46 switches between the default and night
 * skins. Both first close the menu held by the owning FascicleManagerView. Other tags fall through
 * and do nothing.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * 
 * 类功能描述：下载管理界面底部菜单的点击事件<br>
 * 
 */
class MenuClickListener implements View.OnClickListener
{
    final FascicleManagerView owner;

    MenuClickListener(FascicleManagerView managerview)
    {
        owner = managerview;
    }

    public void onClick(View view)
    {
        // Each menu item's tag must be set and must hold an integer string, or parseInt throws
        // NumberFormatException.
        switch (Integer.parseInt(view.getTag().toString()))
        {
        case 40:
            owner.reportEvent("ps_menu_refresh", "");
            owner.popupMenu.dismiss();
            // Flips the mode that showPopupMenu set: false, when rows were paused, failed or all
            // finished, becomes true here and resumes; true becomes false and pauses.
            owner.isDownloading = !owner.isDownloading ? true : false;
            if (owner.isDownloading)
            {
                // 点击刷新，把所有停止下载的内容继续下载
                // 网络判定
                if (NetworkManager.getInstance(owner.context).isNetworkAvailable())
                {
                    // Resuming is only tried while a network is available; otherwise a long toast
                    // reports the network error.
                    owner.resumeDownloads();
                }
                else
                {
                    Toast.makeText(owner.context, owner.getResources().getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // 点击暂停，暂停所有正在下载的内容
                owner.pauseDownloads();
            }
            break;

        case 46:
            if (!ReaderPreferences.isNightTheme())
            {
                owner.reportEvent("bs_menu_night", "");
            }
            else
            {
                owner.reportEvent("bs_menu_day", "");
            }
            owner.popupMenu.dismiss();
            // The first switchSkin call also tests whether the night skin can be loaded. If it
            // cannot, a plugin download dialog is shown through the CMActivity fragment manager
            // instead of switching.
            if (!ThemeResources.switchSkin("com.ophone.reader.skin.night"))
            {
                                    PluginDownloadDialog pluginDialog = new PluginDownloadDialog("0101");
                                    pluginDialog.showDialog(((CMActivity)owner.context).getSupportFragmentManager(), "dialog");
            }
            else
            {
                // In default mode the night skin is applied, saved to preferences and announced by
                // broadcast; in night mode the empty skin name brings back the default.
                if (ReaderPreferences.getSkinMode().equals("default"))
                {
                    if (!ThemeResources.switchSkin("com.ophone.reader.skin.night"))
                    {
                        return;
                    }
                    ReaderPreferences.setNightTheme(true);
                    ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                    owner.context
                            .sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                }
                else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night"))
                {
                    ReaderPreferences.setNightTheme(false);
                    ThemeResources.switchSkin("");
                    ReaderPreferences.setSkinMode("default");
                    owner.context
                            .sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                }
                // Preferences are committed first, then this view reloads its rows and reapplies
                // the new theme.
                ReaderPreferences.commit();
                owner.reloadFascicles();
                owner.refreshTheme();
            }
            break;
        }

    }
}
