package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After login, saves a bookmark at the current page.
 */
class BookmarkLoginCallback implements LoginCallback {
    final MagazineReader reader;

    BookmarkLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        if (loginSuccess) {
            reader.loadCurrentPage();
        }
    }
}
