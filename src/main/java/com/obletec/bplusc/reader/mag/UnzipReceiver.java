package com.obletec.bplusc.reader.mag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The video plug-in has been unpacked: the video that was waiting for it is played, and the title
 * and progress saved when it was asked for are shown again.
 */
class UnzipReceiver extends BroadcastReceiver {
    final MagazinePlayerView view;

    UnzipReceiver(MagazinePlayerView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"PLUGIN_UNZIP_COMPLETEDcom.beldetix.client".equals(intent.getAction())) {
            return;
        }
        MagazineReader reader = MagazineReader.getInstance();
        if (reader != null && !view.subtitleRestored && view.savedTitle != null) {
            reader.bookName = view.savedTitle;
            if (view.savedSubtitle != null) {
                reader.progressText = view.savedSubtitle;
            }
            view.subtitleRestored = true;
        }
        if (view.videoParams != null) {
            view.playVideo(view.videoParams);
        }
    }
}
