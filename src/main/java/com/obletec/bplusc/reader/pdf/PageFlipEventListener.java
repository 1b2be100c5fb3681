/*
 * Maps PageFlipControl's event codes onto the activity: 1 and 2 turn pages, and 3 toggles the
 * toolbars unless cropping is in progress.
 */
package com.obletec.bplusc.reader.pdf;

import android.view.MotionEvent;

class PageFlipEventListener implements PageData {
    final PDFMainActivity activity;

    PageFlipEventListener(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onFlipEvent(int event, MotionEvent motionEvent) {
        switch (event) {
            case 1: // previous page
                activity.previousPage();
                break;

            case 2: // next page
                activity.nextPage();
                break;

            case 3: // tap in the menu zone
                if (ViewMode.CROPING != activity.viewMode) {
                    if (activity.toolsBar.isHidden()) {
                        activity.toolsBar.toggleBars();
                    } else {
                        // Before hiding, the toolbar is refreshed and the current 1-based page is
                        // stored as bookmarkPage, which the reset button later returns to.
                        activity.updateToolsBar();
                        try {
                            activity.bookmarkPage = activity.gallery.getSelectedItemPosition() + 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.toolsBar.hide();
                    }
                }
                break;

            default:
                break;
        }
    }
}
