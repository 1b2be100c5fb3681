package com.obletec.bplusc.download;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.service.DownloadContentService;

/**
 * Starts the background download service for a download that has begun (a book or chapter, or
 * the fascicles of a book), off the caller's thread, so that the service is there to report the
 * download's result.
 */
public class DownloadService extends Thread {

    private final String contentId;
    private final String chapterId;
    private final String downloadType;
    private final String[] fascicleIds;
    private volatile boolean cancelled;

    public DownloadService(String contentId, String chapterId, String downloadType) {
        super("DownloadService");
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.downloadType = downloadType;
        this.fascicleIds = null;
    }

    public DownloadService(String contentId, String[] fascicleIds) {
        super("DownloadService");
        this.contentId = contentId;
        this.chapterId = null;
        this.downloadType = null;
        this.fascicleIds = fascicleIds;
    }

    @Override
    public void run() {
        Context context = HttpStorageUtils.getContext();
        if (cancelled || context == null) {
            return;
        }
        Intent intent = new Intent(context, DownloadContentService.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("downloadType", downloadType);
        intent.putExtra("fascicleIds", fascicleIds);
        context.startService(intent);
    }

    public boolean isRunning() {
        return isAlive() && !cancelled;
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }
}
