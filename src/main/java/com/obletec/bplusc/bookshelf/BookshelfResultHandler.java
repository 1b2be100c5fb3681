/*
 * Handles replies to the update check, reading the result code from arg1. Every path hides the
 * menu popup. Codes -1 and 7071 open a session error dialog with a retry listener; code 0 parses
 * the update response and may open an upgrade dialog; other codes show a short toast.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.result.ResponseResult;
import com.beldetix.client.R;

class BookshelfResultHandler extends Handler {
    final LocalBookShelf shelf;

    BookshelfResultHandler(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The result code is arg1 as text; a code not listed below hides the popup with its message.
        String result = String.valueOf(msg.arg1);
        if (result != null) {
            if (result.equalsIgnoreCase("-1")
                    || result.equalsIgnoreCase("7071")) {
                
                shelf.hideMenuPopup();
                // A new dialog is created only when dismissStaleDialogs returns false; its
                // RetryRequestListener resends the shelf's stored presenter after a successful
                // login.
                if (!SessionErrorDialog
                        .dismissStaleDialogs(shelf.activity)) {
                    new SessionErrorDialog(shelf.activity).handleSessionError(
                            true,
                            result,
                            new RetryRequestListener(this));
                }
            } else if (result.equals("-2")) {
                shelf.hideMenuPopup();
                Toast.makeText(shelf.activity, ErrorMessages.getMessage(result),
                        Toast.LENGTH_SHORT).show();
            } else if (result.equalsIgnoreCase("7016")) {
                shelf.hideMenuPopup();
                Toast.makeText(
                        shelf.activity,
                        shelf.getResources().getString(
                                R.string.help_abort_not_have_update),
                        Toast.LENGTH_SHORT).show();
            } else if (result.equalsIgnoreCase("0")) {
                // On code 0, obj is expected to be a ResponseData, and a null object just hides
                // the popup.
                ResponseData responseData = (ResponseData) msg.obj;
                if (responseData == null) {
                    shelf.hideMenuPopup();
                } else {
                    ResponseResult respResult = null;
                    respResult = HttpStorageUtils
                            .parseCheckUpdate(responseData);
                    // The update URL is kept on the shelf; without one, nothing more is shown.
                    shelf.updateUrl = respResult.getUpdateUrl();
                    if (shelf.updateUrl == null) {
                        shelf.hideMenuPopup();
                        return;
                    }
                    shelf.hideMenuPopup();
                    // A mandatory update opens the upgrade dialog with 1, any other update with 3.
                    if (respResult.isMandatory()) {
                        shelf.showUpgradeDialog(1);
                    } else {
                        shelf.showUpgradeDialog(3);
                    }
                }
            } else {
                shelf.hideMenuPopup();
                Toast.makeText(shelf.activity, ErrorMessages.getMessage(result),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
