package com.obletec.bplusc.bookshelf;

/** Takes every listed book off the shelf, off the screen's thread, then tells the screen. */
class RemoveAllRunnable implements Runnable {

    final LocalFileActivity activity;

    RemoveAllRunnable(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeAllFiles();
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(1);
        }
    }
}
