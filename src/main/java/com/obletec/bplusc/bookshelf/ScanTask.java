/*
 * Walks the current folder, or the card's root when none is set, on a background thread. It
 * reports each supported file to the activity on the UI thread as soon as it is found. Cancelling
 * the task, or clearing autoAddEnabled, stops the walk at the next entry. Either way the scan ends
 * in onScanFinished.
 */
package com.obletec.bplusc.bookshelf;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Looks for books under the current folder (the card's root when there is none), folder by
 * folder, handing each one to the screen as it is found.
 */
class ScanTask extends AsyncTask<File, File, Void> {

    final LocalFileActivity activity;

    ScanTask(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the walk, so the list is empty and the dialog is up before
        // the first file arrives.
        LocalFileActivity.scannedPaths = new ArrayList();
        activity.fileItems.clear();
        activity.visibleItems = activity.fileItems;
        // The walk keeps going only while this stays true, so clearing it elsewhere stops the
        // scan.
        activity.autoAddEnabled = true;
        activity.refreshFileList();
        activity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(File... ignored) {
        File root = activity.currentDir;
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        if (root != null) {
            scan(root, 0);
        }
        return null;
    }

    private void scan(File dir, int depth) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder. The root is depth 0, so folders down to
        // depth 12 are listed and a folder at depth 13 is skipped.
        if (children == null || depth > 12) {
            return;
        }
        for (File child : children) {
            if (isCancelled() || !activity.autoAddEnabled) {
                return;
            }
            if (child.isDirectory()) {
                // Hidden folders are not entered, but hidden files are still checked.
                if (!child.isHidden()) {
                    scan(child, depth + 1);
                }
            } else if (LocalFileUtil.isSupportedFile(child)) {
                // Delivers the file to onProgressUpdate on the UI thread.
                publishProgress(child);
            }
        }
    }

    @Override
    protected void onProgressUpdate(File... files) {
        // Files that arrive after the screen is destroyed are dropped.
        if (!activity.destroyed) {
            for (File file : files) {
                activity.addScannedFile(file);
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.onScanFinished();
    }

    /**
     * A cancelled task gets this call instead of onPostExecute, so the scan finishes either way.
     */
    @Override
    protected void onCancelled() {
        activity.onScanFinished();
    }
}
