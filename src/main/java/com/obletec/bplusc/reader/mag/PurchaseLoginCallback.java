package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, sends the purchase of the magazine again.
 */
class PurchaseLoginCallback implements LoginCallback {
    final MagazineReader reader;

    PurchaseLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            reader.sendPurchaseRequest();
        }
    }
}
