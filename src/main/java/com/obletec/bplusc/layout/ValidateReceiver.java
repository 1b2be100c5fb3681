package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The skin was switched: the security question page redraws itself.
 */
class ValidateReceiver extends BroadcastReceiver {
    final PasswordSecurityQuestionValidate page;

    ValidateReceiver(PasswordSecurityQuestionValidate page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        page.updateUIResource();
    }
}
