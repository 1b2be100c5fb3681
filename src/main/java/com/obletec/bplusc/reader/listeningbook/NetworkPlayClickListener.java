/*
 * Play button listener that toggles playback on every click. On any network type other than WIFI,
 * it first shows a short confirmation toast.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.beldetix.client.R;

/**
 * 听书界面中点击播放按钮的响应事件，非wifi状态下先给出提示。
 */
class NetworkPlayClickListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    
    NetworkPlayClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (NetworkManager.getInstance(activity.appContext).getNetworkType() != NetworkType.WIFI) {
            Toast.makeText(activity.appContext, R.string.mn_listenplayer_confirm_msg,
                Toast.LENGTH_SHORT).show();
            // The toast does not wait for a reply: togglePlay runs right after it, just as in the
            // WIFI branch.
            activity.togglePlay();
        } else {
            activity.togglePlay();
        }
    }
}
