/*
 * Fetches an image for the reader and checks for cached chapter files. startDownload asks a
 * DownloadContentPresenter for the image at ErrorMessages.getImageUrl(). The reply goes to
 * ImageDownloadHandler, which writes imagePath and saves the image into cacheDir. Cached chapters
 * are found under cacheDir as "contentId_chapterId.xml".
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StorageUtils;

import java.io.File;

public class ReaderImageLoader {

    /**
     * Built at field initialisation with this loader, so replies can write back into imagePath.
     */
    private Handler handler = new ImageDownloadHandler(this);

    private Context context;

    /**
     * Written by ImageDownloadHandler when a download reply arrives.
     */
    String imagePath;

    String cacheDir;

    public ReaderImageLoader(Context context) {
        this.context = context;
        // Both the saved image and the chapter XML lookups use the HTML directory from
        // StorageUtils.
        this.cacheDir = StorageUtils.getHtmlDir();
    }

    public void startDownload() {
        DownloadContentPresenter presenter = new DownloadContentPresenter(
                context, handler,
                DownloadAction.DOWNLOAD_IMAGE_HTTP);
        Bundle data = new Bundle();
        data.putString("url", ErrorMessages.getImageUrl());
        presenter.sendWithArgs(data);
    }

    public boolean isCachedFile(String contentId, String chapterId) {
        // For example, contentId "100" and chapterId "7" give cacheDir + "/100_7.xml". This must
        // match getCachedFilePath.
        String path = cacheDir + "/" + contentId + "_" + chapterId + ".xml";
        File file = new File(path);
        return file.exists();
    }

    public String getCachedFilePath(String contentId, String chapterId) {
        return cacheDir + "/" + contentId + "_" + chapterId + ".xml";
    }

}
