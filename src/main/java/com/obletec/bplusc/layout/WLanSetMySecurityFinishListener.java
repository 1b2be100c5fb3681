/*
 * Click handler that closes the WLanSetMySecurity screen with finish() and sends no request.
 */
package com.obletec.bplusc.layout;

import android.view.View;

class WLanSetMySecurityFinishListener implements View.OnClickListener {
    final WLanSetMySecurity securityScreen;

    WLanSetMySecurityFinishListener(WLanSetMySecurity security) {
        securityScreen = security;
    }

    @Override
    public void onClick(View v) {
        securityScreen.finish();
    }
}
