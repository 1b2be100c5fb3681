/*
 * Session-error dialog callback for a status 7071 recommendation result: on success it sends the
 * manager's pendingMessage again, which stays pending until a status 0 result clears it.
 */
package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginCallback;

class ResendMessageCallback implements LoginCallback {
    final PushManager manager;

    ResendMessageCallback(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void resendRequest(boolean isSuccess) {
        if (isSuccess) {
            this.manager.sendMessage(this.manager.pendingMessage);
        }
    }
}
