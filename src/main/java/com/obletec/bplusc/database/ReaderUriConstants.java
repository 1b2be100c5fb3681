package com.obletec.bplusc.database;

import android.net.Uri;

/**
 * The root address of ReaderProvider; a row's address is this with the row id appended.
 */
public final class ReaderUriConstants {

    public static final Uri contentUri = Uri.parse("content://com.beldetix.client");

    private ReaderUriConstants() {
    }
}
