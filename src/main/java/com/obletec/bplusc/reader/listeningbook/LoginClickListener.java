/*
 * Handles the login button of the login prompt by first dismissing alertDialog. It then logs in
 * with the activity's contentLoginCallback when the network is available. Without network it shows
 * a long toast and leaves the screen.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

/**
 * 登录提示对话框的“登录”按钮的OnClickListener实现。
 */
class LoginClickListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    
    LoginClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.alertDialog.dismiss();
        // The network check uses the static sInstance rather than this listener's activity, so
        // sInstance must be set when the button is clicked.
        if (NetworkManager.getInstance(ListeningBookActivity.sInstance).isNetworkAvailable()) {
            LoginHelper.login(activity, activity.contentLoginCallback);
        } else {
            Toast.makeText(activity.appContext, activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            activity.backToLastView();
        }
    }
}
