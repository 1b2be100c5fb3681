/*
 * Dispatches shelf menu clicks by the numeric tag on the clicked view: most cases log an event,
 * hide the popup and run one action such as refresh, quit, local import, skin switch, cloud sync,
 * clear, sort, update check, search or download all. The shelf's popupWindow field is cleared
 * after the switch, except in the edit-menu case and on the two early returns in the skin and
 * update-check paths.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class BookshelfMenuClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    BookshelfMenuClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v) {
        boolean expand = false;
        // A null context falls back to the activity, so the intents and toasts below have a
        // context to use.
        if (shelf.context == null) {
            shelf.context = shelf.activity;
        }
        // The tag must be text holding an integer; a missing tag or non-numeric text throws here
        // before any action runs.
        int id = Integer.parseInt(v.getTag().toString());
        switch (id) {
        case 0:// 刷新
            shelf.logEvent("bs_menu_refresh", "");
            shelf.popupWindow.hide();
            shelf.shelfList.refreshData();
            // The header view may be absent, so its messages reload only when it exists.
            if (shelf.headerView != null) {
                shelf.headerView.reloadMessages();
            }
            break;
        case 6:// 退出
            shelf.logEvent("bs_menu_quit", "");
            shelf.popupWindow.hide();
            Intent intent = new Intent(shelf.context, ShowQuitAlert.class);
            shelf.context.startActivity(intent);
            break;
        case 39:// 本地书导入
            shelf.logEvent("bs_menu_localImport", "");
            shelf.popupWindow.hide();
            Intent importIntent = new Intent(shelf.context,
                    LocalFileActivity.class);
            shelf.context.startActivity(importIntent);
            break;
        case 46:// 换肤
            // The logged event names the target theme: night when the current theme is day, day
            // when it is night.
            if (!ReaderPreferences.isNightTheme()) {
                shelf.logEvent("bs_menu_night", "");
            } else {
                shelf.logEvent("bs_menu_day", "");
            }

            shelf.popupWindow.hide();
            // If the night skin package cannot be loaded, the plugin download dialog is offered
            // instead and the theme is left as it is; the cast requires the context to be a
            // CMActivity.
            if (!ThemeResources
                    .loadSkinPackage("com.ophone.reader.skin.night")) {
                PluginDownloadDialog pluginDialog = new PluginDownloadDialog(
                        "0101");
                pluginDialog
                        .showDialog(
                                ((CMActivity) shelf.context)
                                        .getSupportFragmentManager(), "dialog");
                break;
            } else if (ReaderPreferences.getSkinMode().equals("default")) {
                // 换肤
                if (ThemeResources
                        .loadSkinPackage("com.ophone.reader.skin.night")) {
                    // From default mode the package is loaded again and, on success, the night
                    // flag, the skin mode and a skin switch broadcast are set.
                    ReaderPreferences.setNightTheme(true);
                    ReaderPreferences
                            .setSkinMode("com.ophone.reader.skin.night");
                    Intent nightBroadcast = new Intent(
                            "SKIN_SWITCH_BROADCASTcom.beldetix.client");
                    shelf.activity.sendBroadcast(nightBroadcast);
                } else {
                    // On this failure the method returns, so nothing is committed and popupWindow
                    // keeps its value.
                    AppLogger.debug("LocalBookShelf", "no night package now");
                    return;
                }
            } else if (ReaderPreferences.getSkinMode().equalsIgnoreCase(
                    "com.ophone.reader.skin.night")) {
                // 切换为默认皮肤
                ReaderPreferences.setNightTheme(false);
                ThemeResources.loadSkinPackage("");
                ReaderPreferences.setSkinMode("default");
                // The same broadcast action as the night switch announces the return to the
                // default skin.
                Intent defaultBroadcast = new Intent(
                        "SKIN_SWITCH_BROADCASTcom.beldetix.client");
                shelf.activity.sendBroadcast(defaultBroadcast);
            }
            // The commit runs after either branch, and also when the skin mode matches neither
            // value; the main activity then refreshes its skin.
            ReaderPreferences.commit();
            LocalMainActivity localMainActivity = LocalMainActivity
                    .getInstance();
            localMainActivity.refreshSkinIfChanged();
            break;
        case 82:// 同步
            shelf.logEvent("bs_menu_cloudSync", "");
            if (shelf.popupWindow != null) {
                shelf.popupWindow.hide();
            }
            // Login runs only if needed, and the shelf's login listener receives the outcome.
            LoginHelper.loginIfNeeded(shelf.activity, shelf.loginListener);
            break;
        case 83:// 清空（本地书架）
            shelf.logEvent("bs_menu_clearShelf", "");
            shelf.popupWindow.hide();
            // Clearing is skipped when the scanner reports no books.
            if (shelf.fileScanner.getBookCount() > 0) {
                shelf.shelfList.clearShelf();
            }
            break;
        case 87:// 排序
            shelf.logEvent("bs_menu_sort", "");
            shelf.popupWindow.hide();
            // The sort dialog reports its choices through the shelf's refresh handler.
            SortDialog sortDialog = new SortDialog(shelf.activity);
            sortDialog.setHandler(shelf.refreshHandler);
            sortDialog.setCancelable(true);
            sortDialog.show();
            break;
        case 85:// 检测更新
            shelf.logEvent("bs_menu_check_refresh", "");
            shelf.popupWindow.hide();
            // Without a connection a long toast appears and the method returns before popupWindow
            // is cleared.
            if (!NetworkManager.getInstance(shelf.context).isConnected()) {
                Toast.makeText(shelf.context,
                        shelf.context.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The menu popup stays shown while the check runs; the presenter is stored on the
            // shelf so that a retry after login can resend it, and its replies go to the shelf's
            // resumeHandler.
            shelf.showMenuPopup();
            shelf.presenter = new CheckUpdatePresenter(shelf.context,
                    shelf.resumeHandler);
            shelf.presenter.sendWithArgs((Bundle) null);
            break;
        case 88:// 搜索
            shelf.logEvent("bs_menu_localSearch", "");
            shelf.popupWindow.hide();
            // Edit mode is left before the search popup opens under the title bar; the cast
            // requires the activity to be a LocalMainActivity.
            shelf.shelfList.exitEditMode();
            shelf.syncHelper.showPopup(shelf.context,
                    ((LocalMainActivity) shelf.activity).titleBar);
            break;
        case 86:// 全部下载
            shelf.logEvent("bs_menu_download", "");
            shelf.popupWindow.hide();
            // The flag flips on each click. When it becomes true, downloads start only if
            // connected; otherwise a toast appears and the flag stays true. When it becomes false,
            // all downloads pause.
            shelf.allowDownloadAll = !shelf.allowDownloadAll;
            if (shelf.allowDownloadAll) {
                if (NetworkManager.getInstance(shelf.context).isConnected()) {
                    shelf.startAllDownloads();
                } else {
                    Toast.makeText(shelf.context,
                            shelf.getResources().getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                shelf.pauseAllDownloads();
            }
            break;
        case 84:// 进入编辑菜单
            shelf.popupWindow.hide();
            // expand keeps the final step from clearing popupWindow again after toggleMenu runs.
            shelf.popupWindow = null;
            shelf.toggleMenu(true);
            expand = true;
            break;
        default:
            break;
        }

        if (!expand) {
            shelf.popupWindow = null;
        }

    }
}
