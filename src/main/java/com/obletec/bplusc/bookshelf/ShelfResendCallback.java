/*
 * Login-retry callback that handleAddResult gives the session-error dialog; it holds its manager,
 * but its resendRequest takes no action.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback;

class ShelfResendCallback implements LoginCallback
{
	final ShelfBookmarkManager owner;

	ShelfResendCallback(ShelfBookmarkManager manager)
    {
        super();

        owner = manager;
    }

    @Override
    public void resendRequest(boolean isLoginSucessful)
    {
	}

}
