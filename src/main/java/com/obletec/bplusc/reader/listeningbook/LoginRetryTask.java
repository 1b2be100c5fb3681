/*
 * Login callback that requests chapter info again after a successful login. It leaves the
 * listening screen through backToLastView when login is cancelled or fails.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * LoginCallback2的实现，在登录取消或失败后退出界面。
 */
class LoginRetryTask extends LoginCallback2 {
    
    final ListeningBookActivity activity;
    
    LoginRetryTask(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    /**
     * 如果登录成功，重新发送请求。
     */
    @Override
    public void execute() {
        activity.requestChapterInfo();
    }
    
    /**
     * 登录时取消按钮的操作
     */
    @Override
    public void onCancel() {
    	activity.backToLastView();
    }
    
    /**
     * 登录失败时退出听书界面
     */
    @Override
    public void onLoginFail(String tip) {
        activity.backToLastView();
    }
}
