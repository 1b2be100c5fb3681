package com.obletec.bplusc.reader.pdf;

import android.graphics.Rect;

import com.obletec.bplusc.reader.pdf.highlight.CropActionListener;
import com.obletec.bplusc.reader.pdf.highlight.HighlightView;

class RenderCallbackListener implements CropActionListener {
    final PDFMainActivity activity;

    RenderCallbackListener(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    /**
     * Cancelling drops any applied crop, restores full pages and clears cropApplied.
     */
    @Override
    public void onCropCancel() {
        activity.switchToGallery();
        activity.galleryAdapter.reset();
        activity.galleryAdapter.notifyDataSetChanged();
        activity.cropApplied = false;
    }

    @Override
    public void onCropConfirm() {
        // Region 0 is taken as the crop frame. Its rect is applied through the adapter, and
        // cropApplied marks that a crop is active.
        HighlightView hv = (HighlightView) activity.currentPageView.regions.get(0);
        if (hv != null) {
            Rect cropRect = hv.getCropRect();
            activity.galleryAdapter.setPageRect(cropRect);
            activity.galleryAdapter.notifyDataSetChanged();
            activity.switchToGallery();
            activity.cropApplied = true;
        }
    }

    /**
     * Closing leaves any existing crop as it is.
     */
    @Override
    public void onCropClose() {
        activity.switchToGallery();
    }
}
