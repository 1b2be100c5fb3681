package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, asks again for the monthly ticket the magazine needs.
 */
class TicketLoginCallback implements LoginCallback {
    final MagazineReader reader;

    TicketLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            reader.sendOrderRequest();
        }
    }
}
