/*
 * After a session error is resolved, resends the list request only when the flag is true, the
 * failed message was kind 37 and no list has loaded yet.
 */
package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 请求会话回调结果<br>
 */
class ResendRequestCallback implements LoginCallback {
    final RecentlyReadHandler handler;

    final int what;

    /**
     * 构造<br>
     */
    ResendRequestCallback(RecentlyReadHandler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void resendRequest(boolean flag) {
        if (flag && (what == 37) && !handler.controller.loaded) {
            handler.controller.sendRequest();
        }
    }
}
