/*
 * Receives download replies for a ReaderImageLoader. For message 1 it stores the "image_path"
 * value on the loader and saves that image into the loader's cacheDir through
 * ImageCache.saveImage. Other message codes are ignored.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.ImageCache;

class ImageDownloadHandler extends Handler {
    final ReaderImageLoader owner;

    ImageDownloadHandler(ReaderImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            this.owner.imagePath = msg.getData().getString("image_path");
            // imagePath is overwritten even when the reply carries no path; a null path saves
            // nothing.
            if (this.owner.imagePath != null) {
                ImageCache.saveImage(this.owner.imagePath, this.owner.cacheDir,
                        true);
            }
            break;
        default:
            break;
        }
    }
}
