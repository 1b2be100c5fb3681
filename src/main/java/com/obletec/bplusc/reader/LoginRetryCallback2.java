/*
 * Login callback that acts only for request code 23 when the fascicle list was opened from the
 * book reader: a successful login reloads the list and a failed one finishes it.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class LoginRetryCallback2 implements LoginCallback {

    final FascicleList fascicleList;

    /**
     * With any other request code, resendRequest does nothing whatever the login result.
     */
    private final int requestCode;

    LoginRetryCallback2(FascicleList fascicleList, int requestCode) {
        this.fascicleList = fascicleList;
        this.requestCode = requestCode;
    }

    @Override
    public void resendRequest(boolean isLogin) {
        // 判断是否登录成功
        if (isLogin) {
            if (requestCode == 23 && fascicleList.fromBookReader) {
                fascicleList.showLoadingAndFetch();
            }
        } else {
            if (requestCode == 23 && fascicleList.fromBookReader) {
                fascicleList.finish();
            }
            // 否则还是留在当前页
        }
    }

}
