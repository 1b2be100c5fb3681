/*
 * Runs a full-screen PDF reader: onCreate reads the file path from the intent, fixes the
 * orientation from ReaderPreferences, builds a page gallery with a toolbar inside a sliding
 * chapter panel, and opens a per-book BookmarkStore. Page turns, zoom and the display mode
 * (gallery, cropping, scroll) are coordinated through gallery, galleryAdapter and currentPageView,
 * while listener objects built with this activity are handed to the toolbar and gallery.
 * Brightness is kept between 30 and 255, applied to the window, and shared through
 * ReaderPreferences and a broadcast. Progress is saved to the bookshelf on pause, and zoom is
 * saved per file when the activity is destroyed, where native document resources are also
 * released.
 */
package com.obletec.bplusc.reader.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.pdf.chapterlist.ChapterListPage;
import com.obletec.bplusc.reader.pdf.chapterlist.ChapterSlideLayout;
import com.obletec.bplusc.reader.pdf.chapterlist.OnChapterClickListener;
import com.obletec.bplusc.reader.pdf.gallery.CropImageView;
import com.obletec.bplusc.reader.pdf.gallery.PDFGallery;
import com.obletec.bplusc.reader.pdf.gallery.PageDirection;
import com.obletec.bplusc.reader.pdf.gallery.PdfPageAdapter;
import com.obletec.bplusc.reader.pdf.highlight.CropActionListener;
import com.obletec.bplusc.reader.pdf.highlight.HighlightView;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.PageNavigator;
import com.obletec.bplusc.reader.pdf.toolbar.PdfScrollableIndicatorBar;
import com.obletec.bplusc.reader.pdf.toolbar.ReaderToolsBar;
import com.obletec.bplusc.reader.pdf.toolbar.ToolbarButtonListener;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.FlipListener;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.beldetix.client.R;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF reader activity — hosts the PDF gallery, toolbar, chapter panel,
 * brightness control, and library-sync lifecycle.
 */
public class PDFMainActivity extends Activity implements OnChapterClickListener {
    /**
     * Static and public, so all instances share these; onCreate swaps width and height when the
     * landscape preference is set, and onConfigurationChanged overwrites them with the current
     * display metrics.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int statusBarHeight = 0;

    DisplayMetrics displayMetrics;

    /**
     * Static; onChapterClick sets it to the chosen page.
     */
    public static int currentPage = 0;

    public ChapterSlideLayout chapterListView;
    PDFGallery gallery;
    PdfPageAdapter galleryAdapter;

    ReaderToolsBar toolsBar;
    PdfScrollableIndicatorBar indicatorBar; //bottom indicator bar
    BrightSettingView brightnessView; //brightness setting view

    ChapterListPage chapterManager;

    com.foxit.a.a_2 pdfDocument;
    public com.foxit.a.b pdfRenderer = null;
    int pageCount = 0;

    PageNavigator pageNavigator; // page navigation for the indicator bar

    /**
     * Read and flipped only in changeBrightness, which passes it to the toolbar day-mode and
     * chapter night-mode updates whenever brightness reaches a limit.
     */
    boolean toolsVisible = true;
    /**
     * One-based position recorded when the Menu key opens the tools; updateResetButton and
     * applyGoToPage compare against it or jump to it.
     */
    int bookmarkPage = 0;

    BookFlipAnimationLayout flipLayout = null;

    private int viewWidth;
    private int viewHeight;

    /**
     * Share of the view used by each corner tap area in updateGalleryClip.
     */
    final float tapCornerFraction = 0.167F;

    /**
     * Set when Back is pressed while the chapter panel is open, so that releasing the key closes
     * the panel.
     */
    private boolean exitPending = false;
    BookmarkStore bookmarkStore;

    Context context;

    String filePath;
    String fileName;

    String intentPath = null;

    private int orientation = 0;
    private int targetOrientation = 0;
    private int lastConfigOrientation = 0;

    /**
     * Set by loadSavedPage when a saved remark exists; while it is true, saveReadingProgress
     * stores the adapter state as the remark.
     */
    boolean cropApplied;
    String savedCropState;
    /**
     * Built with this activity, so work posted through it can reach the reader's fields.
     */
    public Handler refreshHandler = new DocumentLoadHandler(this);

    CropImageView currentPageView;
    float zoomScale;
    HighlightView cropRegion;
    ViewMode viewMode;

    /**
     * Static list of every instance created; onDestroy uses it to finish the other instances.
     */
    private static List openActivities = new ArrayList();
    /**
     * Window brightness on a 0 to 255 scale; the buttons keep it between 30 and 255.
     */
    int brightness;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The instance is listed before the path check, so one that finishes for lack of a path is
        // still recorded.
        openActivities.add(this);
        context = this;
        // Baseline for onConfigurationChanged, which resets zoom when a later orientation differs
        // from this one.
        lastConfigOrientation = getResources().getConfiguration().orientation;
        readIntentPath();
        // readIntentPath has already called finish here, so no views are built.
        if (intentPath == null) {
            return;
        }
        DisplayMetrics displayInfo = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayInfo);
        ReaderPreferences.load(this);

        // Zoom is stored per file, and onDestroy writes it back under the same path.
        zoomScale = ReaderPreferences.getPdfScaleSize(filePath);

        if(ReaderPreferences.isHorizontalScreen()){
            screenWidth = displayInfo.heightPixels;
            screenHeight = displayInfo.widthPixels;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            screenWidth = displayInfo.widthPixels;
            screenHeight =  displayInfo.heightPixels;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before initGallery, which hands statusBarHeight to the chapter title bar.
        statusBarHeight = getStatusBarHeight(this);

        // build UI
        viewMode = ViewMode.GALLERY;
        // Order matters: initGallery creates the gallery, toolbar and chapter panel that
        // restoreState and updateGalleryClip use, and its initToolsBar call sets viewWidth and
        // viewHeight for the clip rectangles.
        initGallery();

        restoreState();

        // init the bookmark
        bookmarkStore = new BookmarkStore(this, intentPath);
        updateGalleryClip(tapCornerFraction);
    }

    private void readIntentPath() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            intentPath = bundle.getString("PATH");
        }

        // A data URI overrides the PATH extra when both are present.
        Uri fileUri = this.getIntent().getData();
        if (fileUri != null) {
            intentPath = fileUri.getPath();
        }

        if (intentPath == null) {
            this.finish();
            return;
        }

        // Without any slash, lastIndexOf gives -1 and the whole path becomes the file name.
        int pathIndex = intentPath.lastIndexOf("/");
        fileName = intentPath.substring(pathIndex + 1);
        filePath = intentPath;
    }

    /**
     * compute the ratio of the current page
     * @param current
     *          the start value of the page
     *          the true page = current + 1
     * @param total
     *          the total of the page
     */
    private String formatPercent(float current, float total) {
        // The page index is 0-based: current 4 of total 10 gives 5 / 10 * 100 = "50.0%", and 0 of
        // 3 rounds to "33.3%".
        float temp = current + 1;
        float percent = (temp / total) * 100;
        BigDecimal b = new BigDecimal(String.valueOf(percent));
        return b.setScale(1, BigDecimal.ROUND_HALF_EVEN).toString() + "%";
    }
    
    private void setOrientation(int setting) {
        orientation = setting;
    }

    private int getOrientation() {
        return orientation;
    }

    public ViewMode getDisplayMode() {
        return viewMode;
    }

    /**
     * The new mode takes effect at once through applyDisplayMode.
     */
    void setDisplayMode(ViewMode mode) {
        viewMode = mode;
        applyDisplayMode();
    }

    /**
     * click the brightness button, set the brightness's value;
     */
    void changeBrightness(ReaderButton operate) {
        // Each press moves brightness by 30: 240 goes up to 255 (screenBrightness 1.0), and 50
        // goes down to 30 (about 0.118), so the value stays between 30 and 255.
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        switch (operate) {
            case LIGHTUP:
                brightness = brightness + 30;
                brightness = Math.min(brightness, 255);
                lp.screenBrightness = brightness / 255.0f;
                this.getWindow().setAttributes(lp);
                break;
            case LIGHTDOWN:
                brightness = brightness - 30;
                brightness = Math.max(brightness, 30);
                lp.screenBrightness = brightness / 255.0f;
                this.getWindow().setAttributes(lp);
                break;
            default:
                break;
        }

        // broadcast the new brightness
        Intent intent = new Intent("pdf_broadcast_receivercom.beldetix.client");
        intent.putExtra("BRIGHTNESS", brightness);
        context.sendBroadcast(intent);

        ReaderPreferences.setSettingNight(brightness);
        ReaderPreferences.commit();

        // Only at either limit are the toolbar and chapter panel switched, and toolsVisible flips
        // so the next limit passes the opposite value.
        if (brightness == 255 || brightness == 30) {
            toolsBar.updateDayMode(toolsVisible);
            chapterManager.setNightMode(toolsVisible);
            toolsVisible = toolsVisible ? false : true;
        }
        updateBrightnessButtons();
    }

    /**
     * The rectangles are the four corners. Each is f of the height and 2f of the width.
     */
    final void updateGalleryClip(float f) {
        // With f = 0.167 on a 1080 × 1920 view, each corner is (int)(1080 × 0.334) = 360 px wide
        // and (int)(1920 × 0.167) = 320 px tall.
        Rect topLeft = new Rect(0, 0, (int) (viewWidth * f * 2), (int) (viewHeight * f));
        Rect bottomLeft = new Rect(0, (int) (viewHeight * (1.0f - f)), (int) (viewWidth * f * 2), viewHeight);
        Rect topRight = new Rect((int) (viewWidth * (1.0f - f * 2)), 0, viewWidth, (int) (viewHeight * f));
        Rect bottomRight = new Rect((int) (viewWidth * (1.0f - f * 2)), (int) (viewHeight * (1.0f - f)), viewWidth, viewHeight);
        gallery.setPageRects(topLeft, bottomLeft, topRight, bottomRight);
        toolsBar.updateTouchArea(viewWidth, viewHeight);
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, then runs the task on a new thread
     * through ProgressDialogRunnable, which also receives the dialog and the handler.
     */
    static void runWithProgress(Activity activity, String title, String message, Runnable task, Handler refresher) {
        ProgressDialog progressDialog = ProgressDialog.show(activity, title, message, true, false);
        Thread worker = new Thread(new ProgressDialogRunnable(activity, task, progressDialog, refresher));
        worker.start();
    }

    private void initGallery() {
        // The gallery goes in first and the flip-animation layout is stacked above it in the same
        // RelativeLayout; initToolsBar adds the toolbar last, on top.
        rootLayout = new RelativeLayout(this);
        Gallery.LayoutParams ps = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
        rootLayout.setLayoutParams(ps);

        gallery = new PDFGallery(this);
        Gallery.LayoutParams galleryParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setBackgroundColor(Color.DKGRAY);
        gallery.setLayoutParams(galleryParams);
        gallery.setSpacing(dpToPx(this, 10));
        gallery.setPageData(gallerySelectListener);
        rootLayout.addView(gallery);

        flipLayout = new BookFlipAnimationLayout(this, true);
        rootLayout.addView(flipLayout, new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        flipLayout.reset();
        // The global layout listener lets work wait until the root layout has been measured.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        initToolsBar();

        chapterManager = new ChapterListPage(this, filePath, pdfDocument);
        chapterManager.setChapterListener(this);
        chapterListView = new ChapterSlideLayout(this, PDFMainActivity.screenWidth);
        // The chapter list is added before the reader layout, and the slide layout moves between
        // the two.
        chapterListView.addView(chapterManager);
        chapterListView.addView(rootLayout);

        chapterManager.setTitleBarTopMargin(statusBarHeight);

        this.setContentView(chapterListView);
    }

    private void initToolsBar() {
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These are the current display metrics, not swapped for landscape; onConfigurationChanged
        // later resets them to the new screen size.
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels;
        ReaderPreferences.load(this);
        RelativeLayout toolslayout = new RelativeLayout(this);
        Gallery.LayoutParams pc = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
        toolslayout.setLayoutParams(pc);
        toolsBar = new ReaderToolsBar(this);
        toolslayout.addView(toolsBar);
        toolsBar.updateOrientationIcon(ReaderPreferences.isHorizontalScreen());
        // rootLayout must already exist, so this runs from initGallery after the gallery is added.
        rootLayout.addView(toolslayout);

        toolsBar.setVisibilityListener(new ViewModeListener(this));
        // The bar starts invisible, and the Back or Menu keys toggle it.
        toolsBar.setVisibility(View.INVISIBLE); // tools initially hidden
        toolsBar.setCallback(toolsListener);
        toolsBar.setTitle(fileName);
    }

    private void restoreState() {
        applyDisplayMode();
        chapterManager.setNightMode(false);
    }

    final void updateCurrentPage() {
        View childView = gallery.getSelectedView();
        if (childView instanceof CropImageView) {
            currentPageView = (CropImageView) childView;
            // The zoom icon shows the zoomed state whenever the page scale is above 1.
            if (currentPageView.getScale() > 1) {
                toolsBar.updateZoomIcon(true);
            } else {
                toolsBar.updateZoomIcon(false);
            }
        }
    }

    final void updateResetButton() {
        // bookmarkPage is 1-based, so reset is disabled while the reader is still on the page
        // recorded when the tools opened.
        if (bookmarkPage == gallery.getSelectedItemPosition() + 1) {
            indicatorBar.setButtonEnabled(ReaderButton.RESETBUTTON, false);
        } else {
            indicatorBar.setButtonEnabled(ReaderButton.RESETBUTTON, true);
        }
    }

    private void restoreBrightness() {
        // On the first entry with no stored value, the system brightness is adopted and broadcast
        // with FIRSTINREADER false so the flag gets cleared; otherwise the stored value is used.
        if (ReaderPreferences.isFirstInReader() && ReaderPreferences.getSettingNight() == 0) {
            brightness = BrightnessSettings.getBrightness(this);
            Intent intent = new Intent("pdf_broadcast_receivercom.beldetix.client");
            intent.putExtra("BRIGHTNESS", BrightnessSettings.getBrightness(this));
            intent.putExtra("FIRSTINREADER", false);
            context.sendBroadcast(intent);
        } else {
            brightness = ReaderPreferences.getSettingNight();
        }

        BrightnessSettings.setBrightness(this, brightness);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Brightness 128 gives a window brightness of about 0.502.
        lp.screenBrightness = Float.valueOf((float) brightness / 255f);
        getWindow().setAttributes(lp);
    }

    final void updateIndicator() {
        // Does nothing until pageNavigator and indicatorBar have both been set.
        if(pageNavigator == null || indicatorBar==null)return;
        indicatorBar.showPageInfo(pageNavigator);
    }

    final void applyNextPage() {
        if (pageNavigator == null) return;
        // After the navigator moves, the indicator text, the next and previous buttons and the
        // bookmark icon are refreshed in turn.
        pageNavigator.nextPage();
        updateIndicator();
        updateNavButtons();
        updateToolsBar();
    }

    final void applyPreviousPage() {
        if (pageNavigator == null) return;
        pageNavigator.previousPage();
        updateIndicator();
        updateNavButtons();
        updateToolsBar();
    }

    final void applyGoToPage() {
        if (pageNavigator == null) return;
        // Jumps to the 1-based page recorded when the Menu key opened the tools.
        pageNavigator.setCurrentPage(bookmarkPage);
        updateIndicator();
        updateNavButtons();
        updateToolsBar();
    }

    final void updateNavButtons() {
        // Expects both pageNavigator and indicatorBar to be set.
        indicatorBar.setButtonEnabled(ReaderButton.NEXTBUTTON, pageNavigator.hasNext());
        indicatorBar.setButtonEnabled(ReaderButton.PREBUTTON, pageNavigator.hasPrevious());
    }

    final void updateToolsBar() {
        // Passes the 0-based gallery position as the bookmark key.
        toolsBar.setBookmarked(bookmarkStore.hasBookmark(gallery.getSelectedItemPosition()));
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted to it run
     * on the UI thread.
     */
    final Handler uiHandler = new Handler();

    final void runFaceDetection() {
        // Runs only while the activity is not finishing and the selected child is a page view;
        // SyncReloadRunnable does the work off the UI thread.
        if (!isFinishing()) {
            View childView = gallery.getSelectedView();
            if (childView instanceof CropImageView) {
                currentPageView = (CropImageView) childView;
                runWithProgress(this, null,
                        getResources().getString(R.string.runningFaceDetection),
                        new SyncReloadRunnable(this), uiHandler);
            }
        }
    }

    final Matrix buildOffsetMatrix() {
        float yOffset = 0.0f;
        if (gallery != null) {
            CropImageView pageView = (CropImageView) gallery.getSelectedView();
            // Centers the page vertically: a 1600 px page on a 1920 px screen gives a yOffset of
            // 160.
            yOffset = (screenHeight - pageView.getPageHeight()) / 2.0f;
        }
        // A row-major 3 × 3 matrix that only translates along y.
        float[] offsetValues = {1, 0, 0, 0, 1, yOffset, 0.0f, 0.0f, 1.0f};
        Matrix offsetMatrix = new Matrix();
        offsetMatrix.setValues(offsetValues);
        return offsetMatrix;
    }

    private void applyDisplayMode() {
        ViewMode mode = viewMode;
        // Returns early until the views exist, which is why restoreState runs after initGallery.
        if (gallery == null || chapterListView == null) return;

        switch (mode) {
            // Only the gallery mode lets the gallery zoom; cropping lets the page view take
            // touches; scroll lets the chapter panel be swiped open.
            case GALLERY:
                gallery.setZoomMode(true);
                chapterListView.setSwipeEnabled(false);
                if (currentPageView != null) {
                    currentPageView.setTouchEnabled(false);
                }
                break;
            case CROPING:
                gallery.setZoomMode(false);
                chapterListView.setSwipeEnabled(false);
                if (currentPageView != null) {
                    currentPageView.setTouchEnabled(true);
                }
                break;
            case SCROLL:
                gallery.setZoomMode(false);
                chapterListView.setSwipeEnabled(true);
                if (currentPageView != null) {
                    currentPageView.setTouchEnabled(false);
                }
                break;
            default:
        }
    }

    final void switchToGallery() {
        if (currentPageView != null) {
            // Crop regions are cleared before leaving cropping mode.
            currentPageView.clearRegions();
        }
        setDisplayMode(ViewMode.GALLERY);
    }

    final void nextPage() {
        if (gallery == null || galleryAdapter == null) {
            return;
        }
        // On the last page, only a toast is shown and the selection stays put.
        if (isAtLastPage() == true) {
            Toast.makeText(context, R.string.bookreader_reach_end, Toast.LENGTH_SHORT).show();
        } else {
            int selectedPos = gallery.getSelectedItemPosition();
            // scroll to next page
            galleryAdapter.setPendingScroll(PageDirection.Next);
            gallery.setSelection(selectedPos + 1);
            // The page view may not be cached yet, in which case no zoom or alignment is applied.
            CropImageView childView = galleryAdapter.getCachedImage(selectedPos + 1);
            if (childView != null) {
                childView.zoomToCenter(zoomScale);
                float[] tileOffsets = new float[9];
                childView.getImageMatrix().getValues(tileOffsets);

                float tile2TotalWidth = childView.getScale() * childView.getPageWidth();
                float tile2MarginTop = tileOffsets[Matrix.MTRANS_Y];
                float tile2MarginLeft = tileOffsets[Matrix.MTRANS_X];
                float tile2MarginRight = tile2TotalWidth + tile2MarginLeft;
                // move to left side
                childView.translateBy(-tile2MarginLeft, 0);
            }
        }
    }

    final void previousPage() {
        if (gallery == null || galleryAdapter == null) {
            return;
        }
        if (isAtFirstPage() == true) {
            Toast.makeText(context, R.string.bookreader_reach_head, Toast.LENGTH_SHORT).show();
        } else {
            int selected = gallery.getSelectedItemPosition();
            // scroll to previous page
            galleryAdapter.setPendingScroll(PageDirection.Previous);
            gallery.setSelection(selected - 1);
            CropImageView childView = galleryAdapter.getCachedImage(selected - 1);
            if (childView != null) {
                childView.zoomToCenter(zoomScale);
                float[] tileOffsets = new float[9];
                childView.getImageMatrix().getValues(tileOffsets);

                float tile2TotalWidth = childView.getScale() * childView.getPageWidth();
                float tile2MarginTop = tileOffsets[Matrix.MTRANS_Y];
                float tile2MarginLeft = tileOffsets[Matrix.MTRANS_X];
                float tile2MarginRight = tile2TotalWidth + tile2MarginLeft;
                // move to right side
                childView.translateBy(screenWidth - tile2TotalWidth - tile2MarginLeft, 0);
            }
        }
    }

    /**
     * The path is escaped with sqlEscapeString so quotes in it cannot break the where clause. Only
     * the first row is used, and a stored page of 0 or less yields page 0. A non-empty remark
     * sets cropApplied, so saveReadingProgress will store the adapter state; nothing here resets
     * it.
     */
    final int loadSavedPage() {
        DownloadDao dbQuery = new DownloadDao(this);
        List list = dbQuery.queryDownloadList("path=" + DatabaseUtils.sqlEscapeString(filePath), null, null);
        int page = 0;
        // With no matching row, page stays 0 and the crop fields are left unchanged.
        if (list != null && list.size() > 0) {
            DownloadData item = (DownloadData) list.get(0);
            // saveReadProgress keeps the page under page and the remark under chapter_id
            if (item.page > 0) {
                page = item.page;
            }
            savedCropState = item.chapterId;
            if (!StringUtils.isEmpty(savedCropState)) {
                cropApplied = true;
            }
        }
        return page;
    }

    private void saveReadingProgress() {
        int selected = 0;
        String percent = "";
        int total = pageCount;
        // With a page count of 0 nothing is saved.
        if (total == 0) {
            return;
        } else {
            selected = gallery.getSelectedItemPosition();
        }
        // The 0-based position is saved as the page, while the percent counts it as position + 1.
        percent = formatPercent(selected, total);

        String remark = "";
        if (cropApplied == true) {
            remark = galleryAdapter.saveState();
        }
        // The remark stays empty unless cropApplied is true.
        BookshelfManager.getInstance(PDFMainActivity.this).saveReadProgress(filePath, remark, String.valueOf(selected), percent);
    }

    /**
     * enables or disables the brightness buttons at the limits
     */
    public void updateBrightnessButtons() {
        // Besides setting the button states, this clamps the brightness field into 30 to 255.
        if (brightness >= 255) {
            brightness = 255;
            brightnessView.setButtonEnabled(ReaderButton.LIGHTUP, false);
        } else {
            brightnessView.setButtonEnabled(ReaderButton.LIGHTUP, true);
        }

        if (brightness <= 30) {
            brightness = 30;
            brightnessView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
        } else {
            brightnessView.setButtonEnabled(ReaderButton.LIGHTDOWN, true);
        }
    }

    public void setZoom(float f) {
        zoomScale = f;
    }

    ToolbarButtonListener barListener = new ToolbarButtonBridge(this);
    BarClickListener toolsListener = new ToolbarActionListener(this);
    FlipListener galleryListener = new GalleryChangeListener(this);

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        // The top of the visible frame is the status bar height once the window is laid out.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                // When that gives 0, the height is read by reflection from the platform's internal
                // dimen resource; any of the caught failures leaves it at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public static int dpToPx(Context c, float dip) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives (int) 15.5 = 15, and
        // at 2.0 gives 20.
        return (int) (dip * scale + 0.5f);
    }

    Runnable pendingTask = new PageRenderRunnable(this);
    CropActionListener pageLoadListener = new RenderCallbackListener(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Until the gallery and its adapter exist, every touch is consumed without being
        // dispatched.
        if (gallery != null && galleryAdapter != null) {
            // The chapter list takes touches only while its panel is showing.
            if (chapterListView != null && !chapterListView.isChaptersVisible() && chapterManager != null) {
                chapterManager.setTouchEnabled(false);
            } else {
                chapterManager.setTouchEnabled(true);
            }
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }

    public float getZoom() {
        return zoomScale;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public void onChapterClick(BookmarkItem bookmark) {
        chapterListView.snapToReader();
        int toPage = bookmark.page;
        // Only pages below pageCount are accepted; others get a toast after the panel closes.
        if (toPage < pageCount) {
            currentPage = toPage;
            gallery.setSelection(toPage);
            toolsBar.toggleBars();
        } else {
            Toast.makeText(this, this.getString(R.string.no_this_page), Toast.LENGTH_SHORT).show();
        }
    }

    public int getSelectedPage() {
        return (gallery != null) ? gallery.getSelectedItemPosition() : 0;
    }

    public boolean isAtFirstPage() {
        return (gallery != null) && (gallery.getSelectedItemPosition() == 0);
    }

    public boolean isAtLastPage() {
        // With an empty gallery, the selected position and count - 1 are both -1, so this returns
        // true.
        return (gallery != null) && (gallery.getSelectedItemPosition() == (gallery.getCount() - 1));
    }

    /**
     * Field initializers run at construction, so this exists before initGallery passes it to the
     * gallery.
     */
    private PageData gallerySelectListener = new PageFlipEventListener(this);

    RelativeLayout rootLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // check whether the orientation changed
        boolean isLandscapeChanged = false;
        // Compared with the orientation recorded at the previous change.
        if (lastConfigOrientation != newConfig.orientation) {
            isLandscapeChanged = true;
        }
        lastConfigOrientation = newConfig.orientation;

        super.onConfigurationChanged(newConfig);
        // Reuses the metrics object created in initToolsBar.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (indicatorBar != null) {
            indicatorBar.setScreenSize(displayMetrics.widthPixels, displayMetrics.density);
        }

        viewWidth = screenWidth;
        viewHeight = screenHeight;
        if (chapterListView != null) {
            chapterListView.reconfigure(this, screenWidth);
        }

        if(ReaderPreferences.isHorizontalScreen()){
            targetOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }else{
            targetOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // The cache is rebuilt only when the new orientation is the one the preference asks for
        // and has not been applied yet; orientation starts at 0, matching neither value, so the
        // first arrival at the target always rebuilds.
        if (galleryAdapter != null && newConfig.orientation != getOrientation() && newConfig.orientation == targetOrientation) {
            galleryAdapter.clearCache();
            galleryAdapter.notifyDataSetChanged();
            setOrientation(targetOrientation);
        }

        // The posted runnable runs after this method returns, so it sees zoom already reset to 1
        // when the orientation changed.
        toolsBar.post(new DelayedZoomRunnable(this));
        if(isLandscapeChanged){
            setZoom(1);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (pdfDocument != null) {
                // Closes the native document and renderer before the views are dropped.
                pdfDocument.a();
            }
            if (pdfRenderer != null) {
                pdfRenderer.a();
            }
            if (chapterManager != null) {
                chapterManager.release();
            }
            if (galleryAdapter != null) {
                galleryAdapter.clearCache();
                galleryAdapter = null;
            }
            gallery = null;
            if (toolsBar != null) {
                toolsBar.release();
            }
            if (flipLayout != null) {
                flipLayout.stop();
                flipLayout.release();
                flipLayout = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Preferences are written after the cleanup block, so they are saved even when that block
        // throws.
        ReaderPreferences.setPdfPosition(0);
        ReaderPreferences.setPdfScaleSize(intentPath, zoomScale);
        ReaderPreferences.commit();
        // Drops this instance from the list, then finishes every other recorded instance.
        openActivities.remove(this);
        if (openActivities != null) {
            for (int i = 0; i < openActivities.size(); i++) {
                Activity pdfMainActivity = (Activity) openActivities.get(i);
                pdfMainActivity.finish();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: // [Back] key: toggle tools or exit
                if (getCurrentFocus() != null) {
                    getCurrentFocus().clearFocus();
                }
                // When the tools are hidden and the chapter panel is closed, Back only shows the
                // bars.
                if (toolsBar.isHidden() && chapterListView.isChaptersVisible() == false) {
                    toolsBar.toggleBars();
                } else {
                    if (ViewMode.CROPING == viewMode) {
                        switchToGallery();
                    } else if (chapterListView != null && chapterListView.isChaptersVisible()) {
                        // The panel is closed on key release in onKeyUp instead of here.
                        this.exitPending = true;
                    } else {
                        this.finish();
                    }
                }
                break;

            case KeyEvent.KEYCODE_MENU: // [Menu] key: toggle tools
                if (ViewMode.CROPING == viewMode || chapterListView.isChaptersVisible() == true) {
                    break;
                } else {
                    updateToolsBar();
                    try {
                        // Records the 1-based page as the tools open, for updateResetButton and
                        // applyGoToPage.
                        bookmarkPage = gallery.getSelectedItemPosition() + 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toolsBar.toggleBars();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: // Close panel when back button released
                // Acts only if the Back press began while the chapter panel was open.
                if (this.exitPending && chapterListView != null && chapterListView.isChaptersVisible()) {
                    chapterListView.snapToReader();
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intentPath, filePath and fileName are updated here, and a new intent without a path
        // finishes the activity.
        readIntentPath();
    }

    @Override
    protected void onPause() {
        //  just save the current page read.
        saveReadingProgress();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (chapterListView != null) {
            chapterListView.clampToEdge();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus == true) {
            // Touch areas and brightness are applied again each time the window gains focus.
            toolsBar.updateTouchArea(viewWidth, viewHeight);
            restoreBrightness();
        }

        super.onWindowFocusChanged(hasFocus);
    }
}
