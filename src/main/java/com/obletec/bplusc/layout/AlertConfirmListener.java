/*
 * Handles the confirm action on the same session alert. It dismisses the shared dialog, clears the
 * shared flag, then starts an automatic re-login through the owning SessionErrorDialog.
 */
package com.obletec.bplusc.layout;

import android.view.View;

class AlertConfirmListener implements View.OnClickListener {
    final SessionErrorDialog owner;

    AlertConfirmListener(SessionErrorDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        SessionErrorDialog.alertDialog.dismiss();
        SessionErrorDialog.alertShowing = false;
        // The re-login result reaches the owner's SessionErrorHandler, which answers the queued
        // callbacks.
        owner.reLogin(SessionErrorDialog.appContext);
    }
}
