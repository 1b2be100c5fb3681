package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * The login a 9009 answer asked for: on success the reader asks again for what it was loading
 * (part content offline, chapter info online); otherwise it closes.
 */
class ReaderLoginCallback implements LoginCallback {
    final MagazineReader reader;

    ReaderLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            if (reader.isOnline) {
                reader.sendGetChapterInfoRequest();
            } else {
                reader.sendGetPartContentRequest();
            }
        } else {
            reader.closeReader();
        }
    }
}
