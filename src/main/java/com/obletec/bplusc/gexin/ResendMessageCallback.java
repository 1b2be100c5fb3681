package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginCallback;

class ResendMessageCallback implements LoginCallback {
    final PushManager this$0;

    ResendMessageCallback(PushManager this$02) {
        this.this$0 = this$02;
    }

    @Override
    public void resendRequest(boolean isSuccess) {
        // Resends whatever pendingMessage holds when the callback runs, and only after a
        // successful re-login.
        if (isSuccess) {
            this.this$0.sendMessage(this.this$0.pendingMessage);
        }
    }
}
