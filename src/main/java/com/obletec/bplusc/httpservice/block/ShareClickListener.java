/*
 * Handles taps on a page's share icon: takes the URL at index 5 of the view's String[] tag and
 * passes it, inside a ShareLoginCallback, to LoginHelper.login with the owner's activity.
 */
package com.obletec.bplusc.httpservice.block;

import android.view.View;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;

class ShareClickListener implements View.OnClickListener {

    final AdvertisingBlock owner;

    ShareClickListener(AdvertisingBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String[] imageMsg = (String[]) v.getTag();
        LoginCallback2 cb = new ShareLoginCallback(this, imageMsg[5]);
        LoginHelper.login(owner.activity, cb);
    }
}
