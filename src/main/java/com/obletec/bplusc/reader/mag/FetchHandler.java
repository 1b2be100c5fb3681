package com.obletec.bplusc.reader.mag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands fetched page bytes to the magazine engine on the UI thread, with the state and page type
 * the engine asked for them with.
 */
class FetchHandler extends Handler {
    final MagazinePlayerView view;

    FetchHandler(MagazinePlayerView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("data");
        if (view.vmag != null && data != null) {
            view.vmag.notifyRes(data, bundle.getInt("state"), bundle.getInt("pageType"));
        }
    }
}
