/*
 * Retries deleting one cloud bookmark after a session error prompts a login. On success it sends a
 * DeleteBookmarkPresenter request with the stored bookmark ID, using the manager's context and
 * default handler, so the reply returns to ShelfBookmarkHandler.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;

class BookmarkResendCallback implements LoginCallback
{
	final ShelfBookmarkHandler owner;
    final String bookmarkId;

    BookmarkResendCallback(ShelfBookmarkHandler handler, String contentId)
    {
        super();

        owner = handler;
        // The argument is the bookmark ID that ShelfBookmarkHandler took from the message.
        bookmarkId = contentId;
    }

    @Override
    public void resendRequest(boolean isLoginSucessful)
    {
        if (isLoginSucessful)
        {
            DeleteBookmarkPresenter bookmarkPresenter = new DeleteBookmarkPresenter(owner.owner.context,
                    owner.owner.defaultHandler);
            Bundle bundle = new Bundle();
            bundle.putString("bookmarkId", bookmarkId);
    		bookmarkPresenter.sendRequest(bundle);
        }
    }
}
