package com.obletec.bplusc.reader.mag;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beldetix.client.R;

/**
 * UI updates posted from the magazine's worker thread and engine callbacks.
 * For the player view: 0 hides the loading dialog, 1 shows it, 3 (a request timed out) and 5 (data
 * could not be read) report a network error, 6 (the engine could not parse the data) a format
 * error. For the reader: 1 marks the chapter loaded and refreshes the progress.
 */
class UiHandler extends Handler {
    final MagazinePlayerView view;
    final MagazineReader reader;

    UiHandler(MagazinePlayerView view) {
        this.view = view;
        this.reader = null;
    }

    UiHandler(MagazineReader reader) {
        this.view = null;
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (reader != null) {
            if (msg.what == 1) {
                reader.chapterLoaded = true;
                reader.refreshProgress();
                reader.updateMaskVisibility();
            }
            return;
        }
        switch (msg.what) {
        case 0:
            view.hideLoading();
            break;
        case 1:
            view.showLoading();
            break;
        case 3:
        case 5:
            view.hideLoading();
            Toast.makeText(view.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            break;
        case 6:
            view.hideLoading();
            Toast.makeText(view.context, R.string.format_error, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
