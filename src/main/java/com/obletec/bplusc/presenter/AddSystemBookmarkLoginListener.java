/*
 * Login callback that AddSystemBookmarkPresenter hands to the session error dialog; resendRequest
 * resumes that presenter when login succeeds and pauses it otherwise.
 */
package com.obletec.bplusc.presenter;

import com.obletec.bplusc.login.LoginCallback;

class AddSystemBookmarkLoginListener implements LoginCallback {
    final AddSystemBookmarkPresenter presenter;

    AddSystemBookmarkLoginListener(AddSystemBookmarkPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resendRequest(boolean success) {
        if (success) {
            presenter.resume();
        } else {
            presenter.pause();
        }
    }
}
