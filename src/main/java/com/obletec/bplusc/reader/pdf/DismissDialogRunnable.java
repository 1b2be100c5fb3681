/*
 * Dismisses the progress dialog held by a ProgressDialogRunnable, but only while that dialog still
 * has a window.
 */
package com.obletec.bplusc.reader.pdf;

class DismissDialogRunnable implements Runnable {
    final ProgressDialogRunnable wrapper;

    DismissDialogRunnable(ProgressDialogRunnable wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        if (wrapper.dialog.getWindow() != null) {
            wrapper.dialog.dismiss();
        }
    }
}
