/*
 * Login callback for the session error dialog. When asked to retry, it resends the request through
 * the presenter of the handler's SkinManagement.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.login.LoginCallback;

class ResendRequestCallback implements LoginCallback{
    final PluginUpdateHandler handler;
    ResendRequestCallback(PluginUpdateHandler updateHandler){
        this.handler = updateHandler;
    }
    
    @Override
    public void resendRequest(boolean retry)
    {
        if (retry)
        {
            handler.management.presenter.sendRequest();
        }
    }

}
