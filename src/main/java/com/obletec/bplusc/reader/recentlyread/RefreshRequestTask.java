/*
 * Login callback that, when executed, sends RecentlyReadMoreView's list request again through
 * sendRequest.
 */
package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * 重新获取任务
 */
class RefreshRequestTask extends LoginCallback2 {
    final RecentlyReadMoreView controller;

    /**
     * 构造<br>
     */
    RefreshRequestTask(RecentlyReadMoreView controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.sendRequest();
    }
}
