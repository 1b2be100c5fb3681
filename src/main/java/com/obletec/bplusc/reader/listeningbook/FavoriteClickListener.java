/*
 * Handles a tap on the favorite icon. It logs a tracking event, then starts login with a
 * FavoriteLoginTask when the network is available, or shows a long network-error toast otherwise.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

/**
 * 点击收藏图标时的OnClickListener实现。
 * 网络可用时先登录，否则提示网络错误。
 */
class FavoriteClickListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    
    FavoriteClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startTrackOnEvent("list_click_favIcon", "");
        if (NetworkManager.getInstance(activity.appContext).isNetworkAvailable()) {
            // Unlike the bookmark listener, this passes the activity itself to login rather than
            // appContext.
            LoginHelper.login(activity, new FavoriteLoginTask(activity));
        } else {
            Toast.makeText(activity.appContext, activity.getString(R.string.network_error_hint),
                Toast.LENGTH_LONG).show();
        }
    }
}
