/*
 * Login callback for the TTS session error dialog. When asked to retry, it resends the request
 * through the presenter of the handler's TTSManagement.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.login.LoginCallback;

class TTSResendRequestCallback implements LoginCallback{
    final TTSUpdateHandler handler;
    TTSResendRequestCallback(TTSUpdateHandler ttsUpdateHandler){
        this.handler = ttsUpdateHandler;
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
