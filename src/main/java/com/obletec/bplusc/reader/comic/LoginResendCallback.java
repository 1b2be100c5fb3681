/*
 * Handles the login result after a session error. On success it reloads the comic view if one
 * exists, and on failure it exits the reader, reaching it through the receiver.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

class LoginResendCallback implements LoginCallback
{
    LoginResendCallback(ComicReceiver r)
    {
        receiver = r;
    }
    
    @Override
    public void resendRequest(boolean bLoginOK)
    {
        if (bLoginOK)
        {
            if (receiver.reader.comicView != null)
            {
                receiver.reader.comicView.reload();
            }
        }
        else
        {
            receiver.reader.exitReader();
        }
    }
    
    private final ComicReceiver receiver;
}
