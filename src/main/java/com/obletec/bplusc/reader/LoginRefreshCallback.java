package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class LoginRefreshCallback implements LoginCallback {

    final FascicleList fascicleList;

    LoginRefreshCallback(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    /**
     * Resends pending requests whatever the login outcome. Null or non-pending requests are
     * skipped.
     */
    @Override
    public void resendRequest(boolean isLogin) {
        if (fascicleList.fascicleRequest != null && fascicleList.fascicleRequest.isPending()) {
            fascicleList.fascicleRequest.resend();
        }
        if (fascicleList.contentRequest != null && fascicleList.contentRequest.isPending()) {
            fascicleList.contentRequest.resend();
        }
    }

}
