package com.obletec.bplusc.reader.recentlyread;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** The posters of the recently-read list already saved on the phone, by their address. */
final class PosterImageCache {

    private static final Map<String, Uri> IMAGES = new HashMap<String, Uri>();

    private PosterImageCache() {
    }

    static synchronized void put(String url, Uri image) {
        if (url != null && image != null) {
            IMAGES.put(url, image);
        }
    }

    /** The saved poster, or null when it has not been fetched. */
    static synchronized Uri get(String url) {
        return IMAGES.get(url);
    }
}
