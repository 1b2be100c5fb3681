package com.obletec.bplusc.database;

import android.net.Uri;

/**
 * The address of the download records in ReaderProvider.
 */
public final class BookProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.beldetix.client/download");

    public static final Uri contentUri = CONTENT_URI;

    private BookProvider() {
    }
}
