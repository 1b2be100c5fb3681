/*
 * Resends the reader's order request once login succeeds; a failed login leaves it unsent.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, sends the monthly order again.
 */
class OrderLoginCallback implements LoginCallback {
    final MagazineReader reader;

    OrderLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            // This is the same call the ticket login callback makes.
            reader.sendOrderRequest();
        }
    }
}
