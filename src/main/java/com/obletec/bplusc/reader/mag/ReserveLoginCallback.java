/*
 * Resends the reader's promotion request after a successful login; on failure nothing is sent.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, sends the reservation (promotion subscription) again.
 */
class ReserveLoginCallback implements LoginCallback {
    final MagazineReader reader;

    ReserveLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // Unlike ReaderLoginCallback, a failed login does not close the reader.
        if (loginSuccess) {
            reader.sendPromotionRequest();
        }
    }
}
