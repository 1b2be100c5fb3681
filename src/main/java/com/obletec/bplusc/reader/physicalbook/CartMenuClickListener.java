/*
 * Dispatches taps on the cart screen's pop-up menu by the numeric tag of the tapped view. Every
 * handled tag first dismisses the panel's menu. It then reloads the cart, opens the clear-cart
 * dialog, starts login, switches between the default and night skin, or starts an app update
 * check. It reads and writes ShoppingCartPanel's package fields directly, so the panel must have
 * built menuPopup through showMenu before any tap arrives.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

class CartMenuClickListener implements View.OnClickListener {
  final ShoppingCartPanel owner;

  CartMenuClickListener(ShoppingCartPanel panel) {
    owner = panel;
  }

  @Override
  public void onClick(View item) {
    // The tag text must parse as an integer or this throws NumberFormatException; tags without a
    // case do nothing at all.
    switch (Integer.parseInt(item.getTag().toString())) {
      case 0:
        owner.menuPopup.dismiss();
        // Setting needsReload makes handleCartOperation show the full loading hint instead of the
        // login loading hint, and it resets the flag afterwards.
        owner.needsReload = true;
        owner.refresh();
        break;
      case 7:
        owner.menuPopup.dismiss();
        owner.showClearHistoryDialog();
        break;
      case 32:
      case 33:
        owner.menuPopup.dismiss();
        // Both tags run the login flow for the current login option, and loginListener's execute
        // reloads the cart afterwards.
        LoginHelper.performLoginAction(owner.mParent, LoginHelper.getLoginOption(), owner.loginListener);
        break;
      case 46:
        owner.menuPopup.dismiss();
        // If the night skin cannot be loaded, offer the plugin download and leave, so the switch
        // below only runs once that skin is available.
        if(!ThemeResources.loadSkin("com.ophone.reader.skin.night")){
          PluginDownloadDialog dialog = new PluginDownloadDialog("0101");
          dialog.showDialog(owner.mParent.getSupportFragmentManager(), "dialog");
          return;
        }
        
      // A default mode switches to night, and a night mode switches back to default. Any other
      // stored mode changes nothing, but it is still committed and redrawn below.
      if (ReaderPreferences.getSkinMode().equals(
          "default")) {
        
        if(!ThemeResources.loadSkin("com.ophone.reader.skin.night")){
          return;
        }
        
        // 切换到夜间模式
        ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
        // 发送皮肤切换的广播
        owner.mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
        ReaderPreferences.setNightTheme(true);
      } else if (ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night")) {
        // 切换到默认模式
        ThemeResources.loadSkin("");
        ReaderPreferences.setSkinMode("default");
        // 发送皮肤切换的广播
        owner.mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
        ReaderPreferences.setNightTheme(false);
      }

      // 统一提交
      ReaderPreferences.commit();

      // Only a MainScreen host is repainted directly; SkinSwitchReceiver reacts to the same
      // broadcast action wherever it is registered.
      if (owner.mParent instanceof MainScreen) {
        (((MainScreen) owner.mParent)).updateUIResource();
      }

      break;
        
      case 85:
        owner.menuPopup.dismiss();
        // When offline, show a toast and send no update request.
        if (!NetworkManager.getInstance(owner.mParent).isNetworkAvailable()) {
          Toast.makeText(owner.mParent,owner.mParent.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
          // The refresh dialog opened here is closed by CartMessageHandler, which gets the
          // presenter's result through presenterHandler.
          owner.showRefreshDialog();
          owner.presenter = new CheckUpdatePresenter(owner.mParent, owner.presenterHandler);
          owner.presenter.sendWithArgs((Bundle) null);
        }
        break;
    }
  }
}
