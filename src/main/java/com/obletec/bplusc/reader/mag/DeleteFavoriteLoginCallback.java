/*
 * Resumes a favourite removal that waited on login, sending the magazine's content id through the
 * delete presenter.
 */
package com.obletec.bplusc.reader.mag;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DeleteFavoritePresenter;

/**
 * After login, removes the magazine from the favourites; the answer arrives as request 83.
 */
class DeleteFavoriteLoginCallback implements LoginCallback {
    final MagazineReader reader;

    DeleteFavoriteLoginCallback(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean loginSuccess) {
        // A failed login drops the request silently.
        if (loginSuccess) {
            Bundle args = new Bundle();
            args.putString("contentID", reader.contentId);
            // The reader's handler receives the presenter's answer.
            new DeleteFavoritePresenter(reader, reader.handler).sendWithArgs(args);
        }
    }
}
