package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class LoginRefreshCallback implements LoginCallback {

    final FascicleList fascicleList;

    LoginRefreshCallback(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    /**
     * Asks for the fascicle list again whatever the login outcome.
     */
    @Override
    public void resendRequest(boolean isLogin) {
        fascicleList.showLoadingAndFetch();
    }

}
