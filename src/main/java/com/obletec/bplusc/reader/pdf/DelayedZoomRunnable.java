/*
 * Runnable that, when run, has the activity update its gallery clip from the stored
 * tapCornerFraction.
 */
package com.obletec.bplusc.reader.pdf;

class DelayedZoomRunnable implements Runnable {
    final PDFMainActivity activity;

    DelayedZoomRunnable(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void run() {
        activity.updateGalleryClip(activity.tapCornerFraction);
    }
}
