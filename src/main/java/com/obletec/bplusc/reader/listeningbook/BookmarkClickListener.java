/*
 * Handles a tap on the bookmark icon. It records the current playback position from the player
 * that matches isOnline and logs a tracking event. It then starts login with a BookmarkLoginTask
 * when the network is available, or shows a long network-error toast otherwise.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

/**
 * 听书界面书签图标点击时的OnClickListener实现。
 * 先记录当前播放位置，网络可用时登录，否则提示网络错误。
 */
class BookmarkClickListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    
    BookmarkClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // isOnline chooses which player is read. If that player is null, savedPosition keeps its
        // previous value.
        if (activity.isOnline) {
            if (activity.onlinePlayer != null) {
                activity.savedPosition = activity.onlinePlayer.getCurrentPosition();
            }
        } else {
            if (activity.offlinePlayer != null) {
                activity.savedPosition = activity.offlinePlayer.getCurrentPosition();
            }
        }

        activity.startTrackOnEvent("list_click_boMaIco", "");
        // 登录
        if (NetworkManager.getInstance(activity.appContext).isNetworkAvailable()) {
            LoginHelper.login(activity.appContext, new BookmarkLoginTask(activity));
        } else {
            Toast.makeText(activity.appContext, activity.getString(R.string.network_error_hint),
                Toast.LENGTH_LONG).show();
        }
    }
}
