package com.obletec.bplusc.database;

import android.content.Context;

/**
 * The download records under the name the readers use: the same as DatabaseHelper.
 */
public class DownloadDatabase extends DatabaseHelper {

    public DownloadDatabase(Context context) {
        super(context);
    }
}
