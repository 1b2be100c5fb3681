/*
 * After a login attempt, retries the pending request on success and does nothing on failure.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class ChapterProductRefreshCallback implements LoginCallback {
    final ChapterProductRichInfo info;

    ChapterProductRefreshCallback(ChapterProductRichInfo info) {
        super();
        this.info = info;
    }

    @Override
    public void resendRequest(boolean succeed) {
        if (succeed) {
            info.retryPendingRequest();
        }
    }
}
