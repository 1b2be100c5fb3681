/*
 * After a session error login, shows the menu popup again and resends the shelf's stored
 * update-check presenter; this happens only when login succeeded, and a failed login does nothing.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;

class RetryRequestListener implements LoginCallback {
    final BookshelfResultHandler resultHandler;

    RetryRequestListener(BookshelfResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void resendRequest(boolean isLoggedIn) {
        if (isLoggedIn) {
            resultHandler.shelf.showMenuPopup();
            resultHandler.shelf.presenter.sendWithArgs((Bundle) null);
        }
    }
}
