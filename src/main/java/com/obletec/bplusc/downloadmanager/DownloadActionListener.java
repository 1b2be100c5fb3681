package com.obletec.bplusc.downloadmanager;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * Told when the user pauses or starts the download in a row of a download list. A download list
 * also follows the events of the screen that shows it; it takes the ones it needs.
 */
public interface DownloadActionListener {

    void pauseDownload(int position, DownloadData data);

    void startDownload(int position, DownloadData data);

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    /** Reads the downloads again and shows them. */
    default void reloadData() {
    }

    default void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    default boolean handleMenuItem(MenuItem item) {
        return false;
    }
}
