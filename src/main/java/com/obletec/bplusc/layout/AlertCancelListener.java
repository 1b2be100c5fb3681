/*
 * Handles the cancel action on the session alert from SessionErrorDialog. It clears the shared
 * alert flag, dismisses the shared alert, and calls every queued LoginCallback with false.
 */
package com.obletec.bplusc.layout;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.view.CancelListener;

class AlertCancelListener implements CancelListener {
    final SessionErrorDialog owner;

    AlertCancelListener(SessionErrorDialog dialog) {
        owner = dialog;
    }

    @Override
    public void cancel() {
        AppLogger.info("dialogs", "ErrorDialog showDisconnectDialog Cancel Action");
        SessionErrorDialog.alertShowing = false;
        SessionErrorDialog.alertDialog.dismiss();

        // resendCallbacks also empties the queue, so the next session error starts with no
        // leftover callbacks.
        if (SessionErrorDialog.callbacks != null) {
            SessionErrorDialog.resendCallbacks(false);
        }
    }
}
