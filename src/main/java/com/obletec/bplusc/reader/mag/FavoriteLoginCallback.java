/*
 * Resumes an add-to-favourites that waited on login by calling the reader's favourite request
 * again.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, adds the magazine to the favourites.
 */
class FavoriteLoginCallback implements LoginCallback {
    final MagazineReader reader;

    FavoriteLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // A failed login drops the request.
        if (loginSuccess) {
            reader.sendFavoriteRequest();
        }
    }
}
