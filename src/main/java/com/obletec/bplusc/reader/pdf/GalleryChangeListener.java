/*
 * Keeps the gallery, page navigator and toolbar in step with page changes from the flip view and
 * with the previous, next and reset buttons.
 */
package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ReaderButton;

class GalleryChangeListener implements com.obletec.bplusc.reader.widget.FlipListener {
    final PDFMainActivity activity;

    GalleryChangeListener(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onPageChanged(int position, int direction) {
        // position is 1-based here and gallery indices are 0-based, so page 5 selects item 4.
        activity.gallery.setSelection(position - 1);
        activity.pageNavigator.setCurrentPage(position);
        activity.updateIndicator();
        activity.updateNavButtons();
        activity.updateResetButton();
    }

    @Override
    public void onNavigationButton(ReaderButton button) {
        int current = activity.gallery.getSelectedItemPosition();

        switch (button) {
            case PREBUTTON:
                // These bounds checks keep the selection within 0..count-1. At either end a press
                // only refreshes the reset button.
                if (current > 0) {
                    activity.gallery.setSelection(current - 1);
                    activity.applyPreviousPage();
                }
                break;

            case NEXTBUTTON:
                if (current < activity.gallery.getCount() - 1) {
                    activity.gallery.setSelection(current + 1);
                    activity.applyNextPage();
                }
                break;

            case RESETBUTTON:
                activity.applyGoToPage();
                // bookmarkPage is stored as the selected item + 1, so it is turned back into an
                // index here; bookmarkPage 7 selects item 6.
                activity.gallery.setSelection(activity.bookmarkPage - 1);
                break;

            default:
                break;
        }

        activity.updateResetButton();
    }
}
