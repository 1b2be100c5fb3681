/*
 * Dispatches clicks on the bottom menu by the integer parsed from the clicked view's tag. Each
 * item closes the controller's loadingDialog first. The items open edit mode, reload the list,
 * start the help, recommendation, login or quit screens, or toggle the night skin. The night-skin
 * item saves its preference changes and reapplies the UI resources after switching.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.RecommendBook;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.ThemeResources;

/**
 * 下方菜单选项点击监听
 */
class RecentlyReadMenuListener implements View.OnClickListener {
    final RecentlyReadMoreView controller;

    /**
     * 构造<br>
     */
    RecentlyReadMenuListener(RecentlyReadMoreView controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // The tag's string form must be a decimal integer; anything else throws
        // NumberFormatException.
        int tag = Integer.parseInt(view.getTag().toString());

        switch (tag) {
            case 7:
                controller.loadingDialog.close();
                controller.enterEditMode();
                break;
            case 0:
                // Refresh is the only item that checks loadingDialog for null and clears the
                // reference after closing it.
                if (controller.loadingDialog != null) {
                    controller.loadingDialog.close();
                    controller.loadingDialog = null;
                }

                controller.refreshing = true;

                controller.refresh();
                break;
            case 5:
                controller.loadingDialog.close();
                Intent helpIntent = new Intent(controller.mParent, HelpMainPage.class);
                controller.mParent.startActivity(helpIntent);
                break;
            case 2:
                controller.loadingDialog.close();
                Intent intent = new Intent(controller.mParent, RecommendBook.class);
                int flag = 1;
                intent.putExtra("recommend_style", flag);
                controller.mParent.startActivity(intent);

                break;
            case 33:
                controller.loadingDialog.close();
                LoginHelper.startLogin(controller.mParent,
                        LoginHelper.getLoginType(), controller.loginListener);
                break;
            case 6:
                controller.loadingDialog.close();
                Intent exitIntent = new Intent(controller.mParent, ShowQuitAlert.class);
                controller.mParent.startActivity(exitIntent);
                break;
            case 46:
                if (!ReaderPreferences.isNightTheme()) {
                }

                controller.loadingDialog.close();

                // 未安装夜间皮肤时提示下载
                if (!ThemeResources.checkSkin("com.ophone.reader.skin.night")) {
                    // When the night skin is not installed, the download dialog is shown and the
                    // theme is left unchanged.
                    PluginDownloadDialog dialog = new PluginDownloadDialog("0101");
                    dialog.showDialog(controller.mParent.getSupportFragmentManager(), "dialog");
                    break;
                } 
                
                // Toggles between "default" and the night skin; both directions save the mode,
                // broadcast the skin switch and set the night flag to match. Any other skin mode
                // changes nothing here, but it is still committed and redrawn below.
                if (ReaderPreferences.getSkinMode().equals("default")) {
                    if (!ThemeResources.checkSkin("com.ophone.reader.skin.night")) {
                        break;
                    }
                    ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");

                    controller.mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    ReaderPreferences.setNightTheme(true);
                } else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night")) {
                    ThemeResources.checkSkin("");

                    ReaderPreferences.setSkinMode("default");

                    controller.mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                    ReaderPreferences.setNightTheme(false);
                }

                // commit persists the preferences set above, and updateUIResource then redraws
                // this view with the new theme.
                ReaderPreferences.commit();
                controller.updateUIResource();
                break;
            default:
                break;
        }
    }
}
