package com.obletec.bplusc.reader.listeningbook;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

/**
 * 登录重试回调接口，在自动登录并尝试重新发送请求后的操作。
 */
class LoginRetryCallback implements LoginCallback {
    
    final ListeningBookActivity activity;
    
    LoginRetryCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    /**
     * 如果重新登录成功，重新发送请求；否则提示网络错误并关闭界面。
     */
    @Override
    public void resendRequest(boolean result) {
        // On failure nothing is retried: a short toast is shown and the activity finishes
        // directly, not through backToLastView.
        if (result) {
            activity.requestChapterInfo();
        } else {
            Toast.makeText(activity, activity.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
