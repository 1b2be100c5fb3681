package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Retry offered after a failed part-content request: asks for it again, or closes the reader.
 */
class PartRetryListener implements LoginCallback {
    final MagazineReader reader;

    PartRetryListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean retry) {
        if (retry) {
            reader.sendGetPartContentRequest();
        } else {
            reader.closeReader();
        }
    }
}
