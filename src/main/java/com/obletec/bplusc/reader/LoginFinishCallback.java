/*
 * Login callback that closes the FascicleList's screen on a failed login by casting its context to
 * Activity; a successful login changes nothing.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;

import com.obletec.bplusc.login.LoginCallback;

class LoginFinishCallback implements LoginCallback {

    final FascicleList fascicleList;

    LoginFinishCallback(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    @Override
    public void resendRequest(boolean isLogin) {
        // 登录失败直接关闭页面
        if (!isLogin) {
            ((Activity) fascicleList.context).finish();
        }
    }

}
