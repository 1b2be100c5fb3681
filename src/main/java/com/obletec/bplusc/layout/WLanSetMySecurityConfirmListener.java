/*
 * Confirm click handler that calls sendRequest on the WLanSetMySecurity screen;
 * WLanSetMySecurityRetryCallback calls the same method.
 */
package com.obletec.bplusc.layout;

import android.view.View;

class WLanSetMySecurityConfirmListener implements View.OnClickListener {
    final WLanSetMySecurity securityScreen;

    WLanSetMySecurityConfirmListener(WLanSetMySecurity security) {
        securityScreen = security;
    }

    @Override
    public void onClick(View v) {
        securityScreen.sendRequest();
    }
}
