/*
 * Handles taps on the reader toolbar: zoom, orientation, crop, brightness, page progress and
 * day/night, plus checked buttons for the chapter list, bookmarks and leaving the reader. Most
 * branches change fields on the activity, update the matching toolbar icon, and close or show a
 * popup. The zoom branch hands a ZoomProbeWaiter to runWithProgress so the change runs behind a
 * progress dialog.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PdfScrollableIndicatorBar;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

class ToolbarActionListener implements BarClickListener {
    final PDFMainActivity activity;

    ToolbarActionListener(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onToggle(boolean checked) {
        // no-op intentionally
    }

    @Override
    public void onItemClick(ReaderButton button) {
        switch (button) {
            case ZOOMBUTTON:
                // A zoom above 1 counts as zoomed in, so the button toggles between 1x and 5x, and
                // the icon flag follows the new state.
                if (activity.getZoom() > 1.0F) {
                    activity.zoomScale = 1.0F;
                    activity.toolsBar.updateZoomIcon(false);
                } else {
                    activity.zoomScale = 5.0F;
                    activity.toolsBar.updateZoomIcon(true);
                }
                activity.toolsBar.dismissPopup();
                // The zoom is applied behind a progress dialog. ZoomProbeWaiter blocks until the
                // UI-thread zoomSelected releases its latch.
                PDFMainActivity.runWithProgress(activity, null, activity.getResources().getString(R.string.runningFaceDetection),
                        new ZoomProbeWaiter(this), activity.uiHandler);
                break;

            case ORIENTATIONBUTTON:
                // A rotation always resets the zoom to 1x. The new orientation is saved and
                // committed in ReaderPreferences before it is requested, so the icon below reads
                // the new value.
                activity.zoomScale = 1.0F;
                activity.toolsBar.updateZoomIcon(false);
                if (ReaderPreferences.isHorizontalScreen()) {
                    ReaderPreferences.setHorizontalScreen(false);
                    ReaderPreferences.commit();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    ReaderPreferences.setHorizontalScreen(true);
                    ReaderPreferences.commit();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                activity.galleryAdapter.setDirty(true);
                activity.toolsBar.updateOrientationIcon(ReaderPreferences.isHorizontalScreen());
                activity.toolsBar.dismissPopup();
                break;

            case CUTTINGBUTTON:
                // Cropping is offered only in portrait. In landscape the button just shows a
                // toast.
                if (!ReaderPreferences.isHorizontalScreen()) {
                    activity.toolsBar.updateZoomIcon(false);
                    activity.zoomScale = 1.0F;

                    // cropApplied is set by a confirmed crop. Pressing crop again drops that crop
                    // and its regions before the mode toggle.
                    if (activity.cropApplied) {
                        activity.galleryAdapter.reset();
                        activity.galleryAdapter.notifyDataSetChanged();
                        activity.cropApplied = false;
                        activity.toolsBar.hide();
                        if (activity.currentPageView != null) {
                            activity.currentPageView.clearRegions();
                        }
                    }

                    // The button toggles: in crop mode it returns to the gallery, and otherwise it
                    // runs runFaceDetection and then enters CROPING.
                    switch (activity.viewMode) {
                        case CROPING:
                            activity.switchToGallery();
                            break;
                        default:
                            activity.runFaceDetection();
                            activity.setDisplayMode(ViewMode.CROPING);
                            break;
                    }

                    activity.toolsBar.hide();
                } else {
                    Toast.makeText(activity.context, R.string.crop_hor_toast, Toast.LENGTH_SHORT).show();
                }
                break;

            case BRIGHTBUTTON:
                // The brightness panel is created on first use and reused afterwards, with
                // barListener receiving its events.
                if (activity.brightnessView == null) {
                    activity.brightnessView = new BrightSettingView(activity);
                    activity.brightnessView.setListener(activity.barListener);
                    activity.updateBrightnessButtons();
                }
                // Button states are refreshed unless this same popup is already showing.
                if (!activity.toolsBar.isPopupShowing() || activity.toolsBar.getCurrentButton() != button) {
                    activity.updateBrightnessButtons();
                }
                activity.toolsBar.showPopup(activity.brightnessView, button);
                break;

            case PROGRESSBUTTON:
                // pageNavigator is null until the document has loaded, so until then the button
                // does nothing.
                if (activity.pageNavigator == null) {
                    break;
                }
                // The indicator bar is built once, from the page count and the screen width and
                // density, and it reports to galleryListener.
                if (activity.indicatorBar == null && activity.pageNavigator != null) {
                    activity.indicatorBar = new PdfScrollableIndicatorBar(activity, activity.pageNavigator.getPageCount());
                    activity.indicatorBar.setScreenSize(activity.displayMetrics.widthPixels, activity.displayMetrics.density);
                    activity.indicatorBar.setListener(activity.galleryListener);
                }
                activity.updateResetButton();
                // When the popup opens fresh for this button, the navigator is synced to the
                // gallery's 1-based page before the indicator redraws.
                if (!activity.toolsBar.isPopupShowing() || activity.toolsBar.getCurrentButton() != button) {
                    activity.pageNavigator.setCurrentPage(activity.gallery.getSelectedItemPosition() + 1);
                    activity.updateIndicator();
                }
                activity.updateNavButtons();
                activity.toolsBar.showPopup(activity.indicatorBar, button);
                break;

            case DAYMODEBUTTON:
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Each press alternates. With toolsVisible false the screen goes to 255 and night
                // mode off; with it true, to 30 and night mode on. The flag is inverted at the
                // end.
                if (!activity.toolsVisible) {
                    activity.brightness = 255;
                } else {
                    activity.brightness = 30;
                }
                activity.chapterManager.setNightMode(activity.toolsVisible);
                // screenBrightness takes values from 0 to 1, so 255 maps to 1.0 and 30 to about
                // 0.118.
                float fBrightness = (float) activity.brightness / 255.0f;
                layoutParams.screenBrightness = fBrightness;
                window.setAttributes(layoutParams);
                // The 0-255 value, not the fraction, is stored as the night setting.
                ReaderPreferences.setSettingNight(activity.brightness);
                activity.toolsBar.updateDayMode(!activity.toolsVisible);
                activity.toolsVisible = !activity.toolsVisible;
                activity.toolsBar.dismissPopup();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClickChecked(ReaderButton button, boolean isChecked) {
        // Any open popup is closed before a checked button is handled.
        activity.toolsBar.dismissPopup();
        switch (button) {
            case CHAPTERANDBOOKMARK:
                activity.chapterListView.snapToChapters();
                break;

            case ADDBOOKMARK:
                if (isChecked) {
                    // Bookmarks are keyed by the 0-based gallery position, unlike the 1-based
                    // bookmarkPage.
                    activity.bookmarkStore.addBookmark(activity.gallery.getSelectedItemPosition());
                } else {
                    activity.bookmarkStore.removeBookmark(activity.gallery.getSelectedItemPosition());
                }
                break;

            case LEAVEREADERPAGE:
                activity.finish();
                break;

            default:
                break;
        }
    }
}
