package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginCallback;

class ResendAuthCallback implements LoginCallback {
    final PushManager this$0;

    ResendAuthCallback(PushManager this$02) {
        this.this$0 = this$02;
    }

    @Override
    public void resendRequest(boolean isSuccess) {
        // Restarts the queue only after a successful re-login; a failure does nothing.
        if (isSuccess) {
            PushManager.getInstance(this.this$0.context).startQueue();
        }
    }
}
