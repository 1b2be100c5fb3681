/*
 * Holds the download controller it is built with and answers LoginCallback's resendRequest with an
 * empty body, whatever the success flag.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 请求重发回调，空实现，不触发请求重发
 */
class EmptyResendCallback implements LoginCallback {

    final DownloadContentController controller;

    EmptyResendCallback(DownloadContentController controller) {
        this.controller = controller;
    }

    @Override
    public void resendRequest(boolean success) {
        // 空实现
    }
}
