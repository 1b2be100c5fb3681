/*
 * Handles the result of the update check started from the cart menu, keyed by the message's arg1
 * code. Every branch closes the panel's refresh dialog. It then shows an error toast, a no-update
 * toast or the session error dialog. On success with an update URL, it opens the upgrade screen
 * through ShoppingCartPanel.openUpgradeDialog.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.result.ResponseResult;
import com.beldetix.client.R;

class CartMessageHandler extends Handler {
  final ShoppingCartPanel owner;

  CartMessageHandler(ShoppingCartPanel panel) {
    owner = panel;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // The int code is turned into text so it can be matched against the string codes below; for
    // example, arg1 0 becomes "0".
    String resultCode = String.valueOf(msg.arg1);
    if (resultCode != null) {
      // Codes -1 and 7071 skip to the last branch, which opens the session error dialog instead of
      // a toast.
      if (!resultCode.equalsIgnoreCase("-1") && !resultCode.equalsIgnoreCase("7071")) {
        if (resultCode.equals("-2")) {
          owner.hideRefreshDialog();
          Toast.makeText(owner.mParent, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
        } else if (resultCode.equalsIgnoreCase("7016")) {
          owner.hideRefreshDialog();
          Toast.makeText(owner.mParent, owner.getResources().getString(R.string.help_abort_not_have_update),
              Toast.LENGTH_SHORT).show();
        } else if (resultCode.equalsIgnoreCase("0")) {
          // For code 0, obj is cast to ResponseData, and a null payload only closes the dialog.
          ResponseData data = (ResponseData) msg.obj;
          if (null == data){
            owner.hideRefreshDialog();
          }else{
          ResponseResult responseResult = HttpStorageUtils.parseCheckUpdateResult(data);
          // Stored on the panel so openUpgradeDialog can pass it on; a null URL means no upgrade
          // dialog is opened.
          owner.updateUrl = responseResult.getUpdateUrl();
          if (owner.updateUrl == null) {
            owner.hideRefreshDialog();
          } else {
            owner.hideRefreshDialog();
            // Flag 1 goes with isForceUpgrade true and flag 3 otherwise; both launches carry the
            // stored updateUrl.
            if (responseResult.isForceUpgrade()) { // 如果是强制升级
              owner.openUpgradeDialog(1);
            } else {
              owner.openUpgradeDialog(3);
            }
          }
          }
        } else {
          owner.hideRefreshDialog();
          Toast.makeText(owner.mParent, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
        }
      } else {
        owner.hideRefreshDialog();
        // A new session error dialog is created only when none is already showing for this
        // activity.
        if (!SessionErrorDialog.isShowing(owner.mParent)) {
          SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(owner.mParent);
          sessionErrorDialog.handleSessionError(true, resultCode, new CatalogClickListener(this));
        }
      }
    }
  }
}
