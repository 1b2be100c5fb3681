/*
 * Handler for the stream-list response of a video request. For what 106 with result code 0, it
 * parses the stream entries, picks one URL by the requested quality or else by network type,
 * decodes it and launches the video player. Code 2004 shows a network error toast, and -1 or 7071
 * open a session error dialog whose RetryLoginCallback may resend the media parameters. Every
 * message first triggers the reader's dialog-dismiss handler.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.StreamEntry;
import com.obletec.bplusc.presenter.StreamListParser;
import com.beldetix.client.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class VideoUrlHandler extends Handler {
    final MnPaperReader reader;

    VideoUrlHandler(MnPaperReader reader) {
        this.reader = reader;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.reader.dialogDismissHandler.sendEmptyMessage(0);
        // arg1 is turned into a string so that result codes compare as text; for example, arg1 0
        // gives "0".
        String resultCode = msg.arg1 + "";
        if (msg.what == 106) {
            ResponseData data = (ResponseData) msg.obj;
            if ((resultCode != null) && resultCode.equals("0")) {
                List bookIdList = new ArrayList();
                List urlList = new ArrayList();
                StreamListParser parser = new StreamListParser();
                ArrayList arrayList = parser.parse(data);
                if ((arrayList != null) && (arrayList.size() != 0)) {
                    // Both lists are filled in the same order, so index i in bookIdList and
                    // arrayList refers to the same entry; a null or empty parse leaves both lists
                    // empty.
                    for (int i = 0; i < arrayList.size(); i++) {
                        bookIdList.add(((StreamEntry) arrayList.get(i)).getId());
                        urlList.add(((StreamEntry) arrayList.get(i)).getUrl());
                        AppLogger.error("PaperReader", "url = " + URLDecoder.decode(((StreamEntry) arrayList.get(i)).getUrl()));
                    }
                }
                // If no entry matches, url stays empty and is still passed to the player.
                String url = "";
                // Each loop keeps scanning after a match, so the last matching entry wins: IDs
                // "1","3","3" on WIFI yield the third entry's URL. A requested mediaQuality takes
                // precedence over the network rule.
                if (this.reader.mediaQuality != null) {
                    for (int i = 0; i < bookIdList.size(); i++) {
                        if (this.reader.mediaQuality.equals(bookIdList.get(i))) {
                            url = URLDecoder.decode(((StreamEntry) arrayList.get(i)).getUrl());
                        }
                    }
                } else if ("WIFI".equals(NetworkManager.getNetworkTypeName()) || "4G".equals(NetworkManager.getNetworkTypeName())) {
                    for (int i = 0; i < bookIdList.size(); i++) {
                        if ("3".equals(bookIdList.get(i))) {
                            url = URLDecoder.decode(((StreamEntry) arrayList.get(i)).getUrl());
                        }
                    }
                } else if ("2G".equals(NetworkManager.getNetworkTypeName())) {
                    for (int i = 0; i < bookIdList.size(); i++) {
                        if ("1".equals(bookIdList.get(i))) {
                            url = URLDecoder.decode(((StreamEntry) arrayList.get(i)).getUrl());
                        }
                    }
                } else {
                    for (int i = 0; i < bookIdList.size(); i++) {
                        if ("2".equals(bookIdList.get(i))) {
                            url = URLDecoder.decode(((StreamEntry) arrayList.get(i)).getUrl());
                        }
                    }
                }
                // Play the stream over HTTP instead of RTSP
                url = url.replace("rtsp://media.example/", "http://203.0.113.53:8088/");
                HashMap hashMap = new HashMap();
                hashMap.put("URL", url);
                hashMap.put("isLocal", "local");
                this.reader.startVideoPlayer(MnPaperReader.instance, hashMap);
                // The requested quality is cleared after use, so the next response falls back to
                // choosing by network type.
                this.reader.mediaQuality = null;
            } else if ((resultCode != null) && (resultCode.equalsIgnoreCase("2004"))) {
                Toast.makeText(this.reader.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            } else if ((resultCode != null) && ((resultCode.equalsIgnoreCase("-1")) || (resultCode.equalsIgnoreCase("7071")))
                    && !SessionErrorDialog.dismissStaleDialogs(this.reader.context)) {
                // Reached only for -1 or 7071 when SessionErrorDialog.dismissStaleDialogs returns
                // false; on a successful login, the callback shows the waiting dialog and resends
                // any stored media parameters.
                new SessionErrorDialog(this.reader.context).handleSessionError(true, resultCode, new RetryLoginCallback(this));
            }
        }
    }
}
