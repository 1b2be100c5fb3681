/*
 * Runs after login to fetch the chapter product info. With no connection it shows a toast, sets
 * result 3 and finishes the activity. With a connection it retries the pending request if the
 * network switch check passes; otherwise it shows the disconnect dialog tagged
 * requestIsGetContentProductInfo. Cancelling the login also ends with result 3.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginCallback2;

class ChapterProductInfoTask extends LoginCallback2 {
    final ChapterProductRichInfo info;

    ChapterProductInfoTask(ChapterProductRichInfo info) {
        this.info = info;
    }

    @Override
    public void execute() {
        AppLogger.debug("ChapterProductInfo", "mTurnUserAgent");
        if (!NetworkManager.getInstance(info.context).isConnected()) {
            // The duration 0 equals Toast.LENGTH_SHORT; info itself serves as the Context.
            Toast.makeText(info, ErrorMessages.getMessage("-2"), 0)
                    .show();
            info.setResult(3);
            info.finish();
            return;
        }
        PhoneStateManager phoneStateManager = PhoneStateManager.getInstance(info.context);
        if(phoneStateManager.checkNetworkSwitch()) {
            info.retryPendingRequest();
        }else{
            info.showDisconnectDialog("requestIsGetContentProductInfo");
        }
    }

    @Override
    public void onCancel() {
        info.setResult(3);
        info.finish();
    }
}
