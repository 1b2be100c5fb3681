package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;

class ChapterInfoHandler extends Handler {

    final DownloadContentService service;

    ChapterInfoHandler(DownloadContentService service) {
        this.service = service;
    }

    /**
     * Only code 2 is handled, and its obj is passed to fetchChapter without a type check.
     * Other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 2:
                AppLogger.debug("DownloadContentService", "get chapterinfo response");

                service.fetchChapter(msg.obj);
                break;
            default:
                break;
        }
    }
}
