/*
 * Starts opening the document after the first global layout pass, preparing the flip layout's
 * loading state first. It then unregisters itself so the open runs only once.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PDFMainActivity activity;

    LayoutReadyListener(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.flipLayout != null) {
            activity.flipLayout.prepareLoading();
        }
        new OpenDocumentTask(activity).execute();
        activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
