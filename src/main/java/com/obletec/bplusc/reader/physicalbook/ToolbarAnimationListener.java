/*
 * Handles the replies to the cart panel's requests, keyed on msg.what. Every reply first hides the
 * loading hints and calls setViewsEnabled(false), then offers the status to the panel's
 * session-error handling. A loaded cart (60, 58) is stored and redrawn; a deleted item or changed
 * count (56, 57) triggers a fresh read with 60; a cleared cart (55) empties the in-memory list and
 * redraws. Failures show the error message as a toast, and unknown codes are ignored.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

/**
 * Answers of the cart requests: the user's cart (60), a guest's cart (58) and clearing the cart
 * (55). A loaded cart replaces the shown items; a cleared one shows the empty page.
 */
class ToolbarAnimationListener extends Handler {
    final ShoppingCartPanel panel;

    ToolbarAnimationListener(ShoppingCartPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        String resultCode = String.valueOf(msg.arg1);
        panel.hideLoadingHint();
        panel.setViewsEnabled(false);
        panel.hideLogionLoadingHintView();
        // When the panel treats the code as a session error it returns true, and none of the cases
        // below run.
        if (panel.handleSessionError(resultCode)) {
            return;
        }
        switch (msg.what) {
        case 60:
        case 58:
            if ("0".equals(resultCode)) {
                // msg.obj is cast only on status "0"; a failed reply may carry no response.
                panel.loadCart((ResponseData) msg.obj);
                panel.refreshCartView();
            } else {
                Toast.makeText(panel.mParent, ErrorMessages.getMessage(resultCode),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case 56:
        case 57:
            // an item deleted or its count changed: the cart is read again
            if ("0".equals(resultCode)) {
                // The fresh read answers with code 60 and comes back through the first case.
                panel.handleCartOperation(60);
            } else {
                Toast.makeText(panel.mParent, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
            }
            break;
        case 55:
            if ("0".equals(resultCode)) {
                Toast.makeText(panel.mParent, panel.mParent.getString(R.string.shoppingcart_delete_success),
                        Toast.LENGTH_LONG).show();
                // The null check covers a cart never loaded; clearing locally lets refreshCartView
                // show the empty page without another request.
                if (panel.cartItems != null) {
                    panel.cartItems.clear();
                }
                panel.refreshCartView();
            } else {
                Toast.makeText(panel.mParent, ErrorMessages.getMessage(resultCode),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }
}
