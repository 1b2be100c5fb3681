package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, puts the magazine on the shelf at the current page.
 */
class ShelfLoginCallback implements LoginCallback {
    final MagazineReader reader;

    ShelfLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            reader.addCurrentToShelf();
        }
    }
}
