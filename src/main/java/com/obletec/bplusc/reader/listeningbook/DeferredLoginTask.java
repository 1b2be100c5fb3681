package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * LoginCallback2的实现，登录后处理并关闭界面。
 */
class DeferredLoginTask extends LoginCallback2 {

    final ListeningBookActivity activity;
    
    DeferredLoginTask(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void execute() {
        // Listening exits right after this call, whatever requestSubscribeContent does.
        activity.requestSubscribeContent(0, null, null);
    }
}
