/*
 * Session-error dialog callback for a status 7071 result from sendSaveAoiToken: on success the
 * PushManager singleton starts the queue again, and on failure nothing is retried.
 */
package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginCallback;

class ResendAuthCallback implements LoginCallback {
    final PushManager manager;

    ResendAuthCallback(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void resendRequest(boolean isSuccess) {
        if (isSuccess) {
            PushManager.getInstance(this.manager.context).startQueue();
        }
    }
}
