package com.obletec.bplusc.reader.pdf.gallery;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final PDFGallery gallery;

    GalleryItemSelectedListener(PDFGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        gallery.onItemChanged();
        // The host's spinner also reports a selection set before layout, with no view; the
        // report after layout carries the page's view.
        if (view != null) {
            ((CropImageView)view).scheduleRefresh();
        }
        // With a single page, headToastEnabled and endToastEnabled are both true.
        gallery.headToastEnabled = (position == 0);
        gallery.endToastEnabled = (position == gallery.getCount() - 1);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
