/*
 * Runs the rank page's popup menu. Each entry's tag holds its number as text; onClick first closes
 * the popup and then dispatches on that number. Refresh reloads the ranks, 32 and 33 both run the
 * login action with the view's loginCallback, 46 toggles the skin and saves the choice, and 85
 * sends an update check whose reply reaches the view's resultHandler as message 0 carrying a
 * document.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.beldetix.client.R;

/**
 * The rank page's menu, as the shop's other tabs have it: refresh (0), log in or out (32, 33),
 * switch between the day and night skin (46), check for an update (85).
 */
class MenuClickListener implements View.OnClickListener {
    final RankMainView view;

    MenuClickListener(RankMainView view) {
        this.view = view;
    }

    private void closeMenu() {
        // The popup is attached straight to the window manager; removing it while detached would
        // throw IllegalArgumentException, so getParent is checked first.
        if (view.popupView != null && view.popupView.getParent() != null) {
            view.activity.getWindowManager().removeView(view.popupView);
        }
    }

    @Override
    public void onClick(View item) {
        closeMenu();
        // The tag must be a decimal string; a missing tag throws NullPointerException and other
        // text throws NumberFormatException.
        switch (Integer.parseInt(item.getTag().toString())) {
        case 0:
            view.refresh();
            break;
        case 32:
        case 33:
            LoginHelper.performLoginAction(view.activity, LoginHelper.getLoginOption(), view.loginCallback);
            break;
        case 46:
            // If the night skin cannot be loaded, the plugin download dialog is shown and the
            // method returns before any preference changes or broadcast.
            if (!ThemeResources.loadSkin("com.ophone.reader.skin.night")) {
                new PluginDownloadDialog("0101").showDialog(view.activity.getSupportFragmentManager(), "dialog");
                return;
            }
            // Toggles: from "default" the night skin loaded above stays active; from any other
            // mode an empty name is loaded and the default mode restored.
            if (ReaderPreferences.getSkinMode().equals("default")) {
                ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                ReaderPreferences.setNightTheme(true);
            } else {
                ThemeResources.loadSkin("");
                ReaderPreferences.setSkinMode("default");
                ReaderPreferences.setNightTheme(false);
            }
            // Other screens restyle on the broadcast; the preferences are then committed, and a
            // MainScreen host redraws itself directly.
            view.activity.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
            ReaderPreferences.commit();
            if (view.activity instanceof MainScreen) {
                ((MainScreen) view.activity).updateUIResource();
            }
            break;
        case 85:
            // Without a network only a toast appears; otherwise the presenter is kept on the view.
            if (!NetworkManager.getInstance(view.activity).isNetworkAvailable()) {
                Toast.makeText(view.activity, view.activity.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
            } else {
                view.presenter = new CheckUpdatePresenter(view.activity, view.resultHandler);
                view.presenter.sendWithArgs((Bundle) null);
            }
            break;
        default:
            break;
        }
    }
}
