package com.obletec.bplusc.reader.comic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Page updates on the UI thread: 1 redraws the page and its indicator, 2 shows the control panel
 * while a chapter loads, 3 hides it again, 4 shows the comic view once its file is loaded.
 */
class PageHandler extends Handler {
    final ComicReader reader;

    PageHandler(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (reader.destroyed) {
            return;
        }
        switch (msg.what) {
        case 1:
            if (reader.comicView != null) {
                reader.comicView.invalidate();
            }
            reader.updateControlPanelText();
            break;
        case 2:
            if (reader.controlPanel != null) {
                reader.controlPanel.setVisibility(View.VISIBLE);
            }
            break;
        case 3:
            if (reader.controlPanel != null) {
                reader.controlPanel.setVisibility(View.GONE);
            }
            break;
        case 4:
            if (reader.comicView != null) {
                reader.comicView.setVisibility(View.VISIBLE);
                reader.comicView.requestFocus();
                reader.comicView.invalidate();
            }
            reader.updateControlPanelText();
            break;
        default:
            break;
        }
    }
}
