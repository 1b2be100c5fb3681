package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.net.Uri;

import com.obletec.bplusc.view.BaseView;

import java.util.HashMap;

/**
 * A page block showing newspaper pictures: the pictures downloaded for any such block are kept
 * by their url, so each block finds its image once it has arrived.
 */
public class PaperImageLoader extends BaseView {
    private static final HashMap<String, Uri> images = new HashMap<String, Uri>();

    public PaperImageLoader(Context context, String title) {
        super(context, title, false);
    }

    /** The picture for url has been saved at path. */
    public static void updateImage(String url, Uri path) {
        if (url != null && path != null) {
            images.put(url, path);
        }
    }
}
