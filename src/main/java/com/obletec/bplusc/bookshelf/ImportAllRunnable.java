package com.obletec.bplusc.bookshelf;

/** Puts every listed book on the shelf, off the screen's thread, then tells the screen. */
class ImportAllRunnable implements Runnable {

    final LocalFileActivity activity;

    ImportAllRunnable(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.importAllFiles();
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(0);
        }
    }
}
