/*
 * Turns login progress messages into calls on the remote login callback held by MainServiceStub,
 * pairing each known message code with a success flag and that code.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class LoginMessageHandler extends Handler
{

    LoginMessageHandler(MainServiceStub stub)
    {
        owner = stub;
    }

    @Override
    public void handleMessage(Message message)
    {
        try
        {
            // Codes 1, 2 and 3 report success and 4 and 5 report failure, each passing its own
            // code; -2 is reported exactly as 5, and any other code is dropped without a call.
            switch (message.what)
            {
                case -2:
                case 5:
                    owner.loginCallback.onLoginStatus(false, 5);
                    break;
                case 1:
                    owner.loginCallback.onLoginStatus(true, 1);
                    break;
                case 2:
                    owner.loginCallback.onLoginStatus(true, 2);
                    break;
                case 3:
                    owner.loginCallback.onLoginStatus(true, 3);
                    break;
                case 4:
                    owner.loginCallback.onLoginStatus(false, 4);
                    break;
                default:
                    break;
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        super.handleMessage(message);
    }

    final MainServiceStub owner;
}
