package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.presenter.model.ResponseData;

import java.util.List;

/**
 * Takes the replies of a shelf book's download: a volume list (23) opens the volume screen, a
 * volume bought (24) is queued for download at once and a failed one pauses the book, and the
 * download service's result (20) is passed on to the shelf.
 */
class BookshelfDownloadHandler extends Handler {

    final BookshelfDownloader downloader;

    BookshelfDownloadHandler(BookshelfDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 23: {
                ResponseData doc = data == null ? null : (ResponseData) data.getSerializable("doc");
                List list = doc == null ? null : DownloadHelper.getInstance().parseFascicleList(doc);
                if (list != null && !list.isEmpty() && downloader.content != null) {
                    downloader.openFascicleList(list, downloader.content);
                }
                break;
            }
            case 24:
                if (msg.arg1 == 0 && data != null && downloader.content != null) {
                    downloader.addFascicleFromBundle(24, data);
                    downloader.finishDownloads(downloader.downloadItems);
                } else if (downloader.content != null) {
                    downloader.pauseDownload();
                }
                break;
            case 20:
                if (downloader.callback != null) {
                    if (data != null && data.getBoolean("success")) {
                        downloader.callback.onDownloadFinished(downloader.position);
                    } else {
                        downloader.callback.onDownloadPaused(downloader.position);
                    }
                }
                break;
            default:
                break;
        }
    }
}
