package com.obletec.bplusc.reader.listeningbook;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

/**
 * LoginCallback2的实现，登录后检查网络再继续操作。
 */
class NetworkCheckTask extends LoginCallback2 {
    
    final ListeningBookActivity activity;
    
    NetworkCheckTask(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void execute() {
        // Login may complete without network; then only a toast is shown, requestSubscribeCatalog is
        // not called, and the screen stays open.
        if (!NetworkManager.getInstance(activity.appContext).isNetworkAvailable()) {
            Toast.makeText(activity.appContext, activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
            activity.requestSubscribeCatalog();
        }
    }
}
