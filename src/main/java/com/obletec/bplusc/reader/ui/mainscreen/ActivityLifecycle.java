package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * The activity events a page of the main screen follows, handed on by the activity that shows it.
 * A page takes the ones it needs.
 */
public interface ActivityLifecycle {

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    /** Fetches the page's content from the server. */
    default void sendRequest() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    default void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /** Whether the page is the one being shown. */
    default void setResumed(boolean resumed) {
    }

    /** Keeps the page's state so that it can be shown again as it was. */
    default void savePageVariables() {
    }

    /** Shows the page again with the state kept for it. */
    default void updatePageVariables(HashMap variables) {
    }
}
