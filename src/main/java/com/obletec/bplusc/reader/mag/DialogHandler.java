/*
 * Turns a presenter reply into video playback: it checks the request and status, parses the stream
 * list, picks one URL by network type and passes it to the magazine reader's static player.
 */
package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.StreamEntry;
import com.obletec.bplusc.presenter.StreamListParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the video streams the server offers for a magazine video (message 106) and plays the
 * one that suits the connection: id "3" on WIFI or 4G, "1" on 2G, "2" otherwise.
 */
class DialogHandler extends Handler {
    final MagazinePlayerView view;

    DialogHandler(MagazinePlayerView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Loading hides for every message, even ones then ignored.
        view.hideLoading();
        if (msg.what != 106) {
            return;
        }
        String status = String.valueOf(msg.arg1);
        // Any non-zero status shows a network error toast; a null or empty list ends quietly.
        if (!"0".equals(status)) {
            Toast.makeText(view.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList entries = new StreamListParser().parse((ResponseData) msg.obj);
        if (entries == null || entries.isEmpty()) {
            return;
        }
        String type = NetworkManager.getNetworkTypeName();
        String wanted = ("WIFI".equals(type) || "4G".equals(type)) ? "3" : "2G".equals(type) ? "1" : "2";
        String url = null;
        for (int i = 0; i < entries.size(); i++) {
            StreamEntry entry = (StreamEntry) entries.get(i);
            // The first entry is a fallback, and any later entry with the wanted id replaces it,
            // so the last match wins. Example: on 2G with ids 2, 1, 3 the URL is that of id 1.
            if (url == null || wanted.equals(entry.getId())) {
                url = URLDecoder.decode(entry.getUrl());
            }
        }
        HashMap map = new HashMap();
        map.put("URL", url);
        MagazineReader.playMagazineVideo(map);
    }
}
