package com.obletec.bplusc.reader.physicalbook.rank;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A book cover has been downloaded (message 1): it is remembered under its url and the rows are
 * redrawn.
 */
class ResponseHandler extends Handler {
    final RankMainView view;

    ResponseHandler(RankMainView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Bundle bundle = msg.getData();
        String uri = bundle.getString("image_uri");
        String path = bundle.getString("image_path");
        if (uri != null && path != null) {
            RankMainView.putImageUri(uri, Uri.parse(path));
            if (view.listAdapter != null) {
                view.listAdapter.notifyDataSetChanged();
            }
        }
    }
}
