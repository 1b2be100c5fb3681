package com.obletec.bplusc.reader.ui.block;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.logging.ErrorMessages;

/**
 * Handles the hot search reply (what 79, arg1 the result code): the fetched data is shown, an
 * expired session asks to log in and fetches again, anything else is reported.
 */
class HotSearchRequestHandler extends Handler {

    final HotSearchBlock block;

    HotSearchRequestHandler(HotSearchBlock block) {
        this.block = block;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 79) {
            return;
        }
        if (!block.requestQueue.isEmpty()) {
            block.requestQueue.removeFirst();
        }
        String code = String.valueOf(message.arg1);
        if ("0".equals(code)) {
            // the reply is in the cache now: show it
            block.loadHotSearch(false);
        } else if ("-1".equals(code) || "7071".equals(code)) {
            block.markLoadFailed();
            new SessionErrorDialog(block.activity).handleSessionError(true, code, new LoginCallback() {
                public void resendRequest(boolean loggedIn) {
                    if (loggedIn) {
                        block.loadHotSearch(true);
                    }
                }
            });
        } else {
            block.markLoadFailed();
            Toast.makeText(block.activity, ErrorMessages.getMessage(code), Toast.LENGTH_SHORT).show();
        }
    }
}
