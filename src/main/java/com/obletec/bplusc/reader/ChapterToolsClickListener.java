/*
 * Handles taps in the chapter list's tool menu, choosing by the view's tag read as an integer. Tag
 * 0 hides the menu and reloads the current page, first saving it as lastPage so that a cancelled
 * load can go back to it. Tag 46 hides the menu and switches between the default and night skins.
 * If the night skin cannot be loaded, a plugin download dialog is shown instead. Otherwise the
 * preferences are updated, a skin-switch broadcast goes out and this screen's resources are
 * refreshed.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;

class ChapterToolsClickListener implements View.OnClickListener {

    final BookChapterList chapterList;

    ChapterToolsClickListener(BookChapterList chapterList) {
        super();
        this.chapterList = chapterList;
    }

    @Override
    public void onClick(View v) {
        // The tag's text must be an integer, or parseInt throws; any value other than 0 or 46 is
        // ignored.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                chapterList.menuView.hide();
                chapterList.lastPage = chapterList.currentPage;
                chapterList.requestCurrentPage();
                break;
            case 46:// 夜间
                chapterList.menuView.hide();
                // A failed load of the night skin means no switch: the user gets the plugin
                // download dialog instead.
                if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
                    PluginDownloadDialog mPluginDownloadDialog = new PluginDownloadDialog(
                            "0101");
                    mPluginDownloadDialog.show(chapterList.getSupportFragmentManager(),
                            "dialog");
                } else {
                    // 切换皮肤
                    if (ReaderPreferences.getSkinMode().equals("default")) {// 当前是默认模式
                        // If this second load fails, the switch stops here before any preference
                        // changes.
                        if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
                            break;
                        }
                        ReaderPreferences.setNightTheme(true);
                        ReaderPreferences
                                .setSkinMode("com.ophone.reader.skin.night");
                        // 发送换肤广播
                        chapterList
                                .sendBroadcast(new Intent(
                                        "SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    } else if (ReaderPreferences.getSkinMode().equalsIgnoreCase(
                            "com.ophone.reader.skin.night")) {// 当前是夜间模式
                        ReaderPreferences.setNightTheme(false);
                        ThemeResources.loadSkin("");
                        ReaderPreferences.setSkinMode("default");
                        // 发送换肤广播
                        chapterList
                                .sendBroadcast(new Intent(
                                        "SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    }
                    // Runs after either branch, including when the stored mode is neither default
                    // nor night and nothing was changed.
                    ReaderPreferences.commit();
                    // This screen redraws itself directly, whatever else receives the broadcast.
                    chapterList.updateUIResource();
                }// 已下载，切换模式
                break;
            default:
                break;
        }

    }

}
