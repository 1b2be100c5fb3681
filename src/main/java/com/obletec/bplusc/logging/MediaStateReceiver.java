package com.obletec.bplusc.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the SD card is removed, ejected, shared or mounted; a card that goes away moves the
 * storage setting to the phone (see StorageUtils.handleSdcardEject).
 */
class MediaStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.info("MediaStateReceiver", "media state: " + action);
        if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_SHARED.equals(action)) {
            StorageUtils.handleSdcardEject();
        }
    }
}
