/*
 * Pages PDF pages sideways as a Gallery of CropImageView items. In zoom mode a drag pans the
 * pressed page inside the screen, and only once that page's edge is reached does the movement go
 * on to the Gallery scroll. Each ACTION_DOWN rescales and lines up the cached neighbour pages to
 * the pressed page, so they match when a scroll reveals them. On ACTION_UP a tall page that leaves
 * a gap at its top or bottom is animated back through FlingRunnable. The gesture flags are shared
 * by dispatchTouchEvent, onScroll and onTouchEvent, and dispatchTouchEvent also forwards every
 * event to PageFlipControl outside cropping mode.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.reader.pdf.PageFlipControl;
import com.obletec.bplusc.reader.pdf.ViewMode;
import com.obletec.bplusc.reader.pdf.PageData;
import com.beldetix.client.R;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

public class PDFGallery extends Gallery {
    private static boolean touchActive = true;
    private int downX = 0;
    private int downY = 0;
    /**
     * Set once a move in the current gesture goes mostly horizontal beyond touchSlop while
     * scrollLocked is false, and reset on each ACTION_DOWN. It lets edge drags reach the Gallery
     * and stops flip handling for the rest of the gesture.
     */
    boolean dragging = false;
    /**
     * While true, no drag starts, onScroll ignores every scroll, and the flip control is never
     * told that the touch may be a flip.
     */
    boolean scrollLocked = false;
    /**
     * Keeps the head or end toast to once per gesture and is cleared on ACTION_DOWN.
     */
    private boolean edgeToastShown = false;
    /**
     * Static, so it is shared by all instances, and it is copied from the pressed page's scale on
     * each ACTION_DOWN.
     */
    public static float currentScale = 1.0f;
    /** Whether to show a toast when dragging past the first page. */
    boolean headToastEnabled = false;
    /** Whether to show a toast when dragging past the last page. */
    boolean endToastEnabled = false;

    /** Position of the page targeted by a fling. */
    private int pendingPosition;

    /**
     * Selected page captured on ACTION_DOWN and cleared on ACTION_UP. When it is null, onScroll
     * passes the scroll straight to the Gallery.
     */
    CropImageView pressedView;
    /**
     * Page that pans and zooms, refreshed by onItemChanged, zoomSelected, onScroll and the
     * ACTION_UP branch of onTouchEvent.
     */
    CropImageView currentView;

    /**
     * Static default that setupGallery overwrites with the scaled system touch slop, so the latest
     * instance sets it for all.
     */
    public static int touchSlop = 10;
    boolean zoomMode = false;

    /** Enabled fling if <code>true</code>, otherwise <code>false</code>. */
    private boolean flingEnabled = false;

    /** Current selected item position. */
    int currentPosition = 0;

    /** Log tag. */
    private static final String TAG = "PDFGallery";
    Context context;
    float flingOffset = 0;
    /** True while a fling animation moves the page; pinch zoom waits for it to end. */
    boolean animating = false;

    private PageFlipControl flipControl;
    /**
     * Created on the constructing thread, and FlingRunnable steps are posted to it.
     */
    protected Handler handler;

    /**
     * Assigned only by the single-argument constructor, which casts its context, so that context
     * must be a PDFMainActivity.
     */
    private PDFMainActivity mainActivity;

    public PDFGallery(Context context) {
        super(context);
        this.handler = new Handler();
        mainActivity = (PDFMainActivity) context;
        setupGallery(context);
    }

    public PDFGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler();
        setupGallery(context);
    }

    public PDFGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler();
        setupGallery(context);
    }

    /** Setup gallery. */
    private void setupGallery(Context context) {
        this.context = context;
        // touchListener is a field initializer, which runs before this constructor body continues,
        // so it is already set here.
        this.setOnTouchListener(touchListener);

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        // The listener is given this gallery, presumably so that it can reach onItemChanged.
        setOnItemSelectedListener(new GalleryItemSelectedListener(this));

        // intercept page flip gestures
        flipControl = new PageFlipControl(context);
    }

    /**
     * Gives the page a fling is heading to the activity's zoom before it scrolls in. It does
     * nothing unless the adapter is a PdfPageAdapter that has that position cached.
     */
    private void notifyScroll() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof PdfPageAdapter) {
            PdfPageAdapter pageAdapter = (PdfPageAdapter)adapter;
            CropImageView pageView = pageAdapter.getCachedImage(pendingPosition);
            if (pageView != null) {
                if (pageView.getScale() != mainActivity.getZoom()) {
                    Log.v("Chw", "PDFGallery OnScroll " + mainActivity.getZoom());
                    pageView.zoomToCenter(mainActivity
                            .getZoom());
                }
            }
        }
    }

    /**
     * 对视图中没有出现在屏幕中间的页进行平移使其出现在屏幕中间
     */
    public void adjustAllPages() {
        // For each cached page, the scaled height sets the wanted top: half the spare height for
        // pages shorter than the screen, else 0. With a screen height of 1000, a scaled height of
        // 800 and a current translate Y of 40, alignHeight is 100 and the page moves down 60.
        try {
            PdfPageAdapter adapter = (PdfPageAdapter)this.getAdapter();
            if (adapter != null) {
                Map<Integer, CropImageView> bitmapCache = adapter.getBitmapCache();
                float[] srcValues = new float[9];
                Rect rect = new Rect();
                if (bitmapCache != null) {
                    for (Entry<Integer, CropImageView> entry : bitmapCache.entrySet()) {
                        CropImageView aView = entry.getValue();
                        if (aView != null) {
                            Matrix imageMatrix = aView.getImageMatrix();
                            imageMatrix.getValues(srcValues);
                            float pageWidth = aView.getPageWidth()
                                    * aView.getScale();
                            float pageHeight = aView.getPageHeight()
                                    * aView.getScale();
                            // Index 5 of an Android Matrix value array is the Y translation and
                            // index 2 is the X translation.
                            float ty = srcValues[5];
                            float x = srcValues[2] + pageWidth;

                            aView.getGlobalVisibleRect(rect);
                            float alignHeight = 0;
                            if (pageHeight < PDFMainActivity.screenHeight) {
                                alignHeight = (PDFMainActivity.screenHeight - pageHeight) / 2;
                            }

                            if (ty != alignHeight) {
                                aView.translateBy(0, alignHeight - ty);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the page bounds to the flip control.
     */
    public void setPageRects(Rect first, Rect last, Rect current, Rect next) {
        // Silently skipped if the flip control was never created.
        if (flipControl != null) {
            flipControl.setPageRects(first, last, current, next);
        }
    }

    /**
     * Make the passed page and all the pages on the left and right of a passed
     * page align.
     */
    public void alignPages(CropImageView curView, int curIndex) {
        // Every cached page other than curView is zoomed to curView's scale and moved to curView's
        // Y translation. Later pages get X translation 0, so their left edge starts at the
        // screen's left; earlier pages are moved so their right edge meets the screen's right.
        try {
            PdfPageAdapter adapter = (PdfPageAdapter)this.getAdapter();
            if (adapter != null) {
                float[] srcValues = new float[9];
                Matrix imageMatrix = curView.getImageMatrix();
                imageMatrix.getValues(srcValues);
                float curTy = srcValues[5];
                float curTx = srcValues[2];

                Map<Integer, CropImageView> bitmapCache = adapter.getBitmapCache();
                float[] values = new float[9];
                Rect globalRect = new Rect();
                float baseScale = curView.getScale();
                if (bitmapCache != null) {
                    for (Entry<Integer, CropImageView> entry : bitmapCache.entrySet()) {
                        CropImageView aView = entry.getValue();
                        int index = entry.getKey();

                        if (curView == aView || aView == null) {
                            continue;
                        }

                        if (aView.getScale() != baseScale) {
                            aView.zoomToCenter(baseScale);
                        }

                        aView.getImageMatrix().getValues(values);
                        float pageWidth = aView.getPageWidth() * aView.getScale();
                        float aViewty = values[5];
                        float aViewtx = values[2];
                        float x = values[2] + pageWidth;

                        aView.getGlobalVisibleRect(globalRect);

                        if (index > curIndex) {
                            aView.translateBy(-aViewtx, curTy - aViewty);
                        } else if (index < curIndex) {
                            // With screenWidth 720, scaled width 1080 and tx -100, this moves X by
                            // -260, so tx becomes -360 and the right edge lands at -360 + 1080 =
                            // 720.
                            aView.translateBy(PDFMainActivity.screenWidth - pageWidth - aViewtx,
                                    curTy - aViewty);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Animates the given page by the given distance.
     */
    protected void scheduleFling(CropImageView currentView, int selectedPos, float distance,
            float stepPx) {
        
        // The direction passed on is distance divided by step, for example -300 / 200 = -1.5, so
        // it carries both the sign and the size in step units.
        flingOffset = 0;
        animating = true;
        // Despite its name, this holds the start time in milliseconds that FlingRunnable receives.
        long frameDelay = System.currentTimeMillis();

        float direction = distance / stepPx;
        this.handler.post(new FlingRunnable(this, stepPx, frameDelay, currentView, direction,
                selectedPos));
    }

    private OnTouchListener touchListener = new ZoomTouchListener(this);

    /**
     * Called when the gallery settles on another page: that page becomes the one that pans and
     * zooms.
     */
    void onItemChanged() {
        // Keeps currentPosition and currentView in step with the Gallery selection.
        currentPosition = getSelectedItemPosition();
        View view = getSelectedView();
        if (view instanceof CropImageView) {
            currentView = (CropImageView) view;
        }
    }

    public void setPageData(PageData data) {
        if (flipControl != null) {
            flipControl.setListener(data);
        }
    }

    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
    }

    /**
     * Animates the selected page to its maxScale or back to 1 around the screen centre, passing
     * the latch on to animateZoom.
     */
    public void zoomSelected(boolean zoom, final CountDownLatch latch) {
        View view = this.getSelectedView();
        if (view instanceof CropImageView) {
            currentView = (CropImageView)view;
            if (zoom) {
                currentView.animateZoom(currentView.maxScale, PDFMainActivity.screenWidth / 2,
                        PDFMainActivity.screenHeight / 2, 200f, latch);
            } else {
                currentView.animateZoom(1f, PDFMainActivity.screenWidth / 2,
                        PDFMainActivity.screenHeight / 2, 200f, latch);
            }
        } else {
            AppLogger.error(TAG, "This page view is NOT PDFImageView");
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN starts a new gesture: the flags are reset, the start point is stored
                // and the selected page is captured.
                touchActive = true;
                dragging = false;

                edgeToastShown = false;
                
                // store touched location
                downX = (int)event.getX();
                downY = (int)event.getY();
                
                // store touched view for scroll handling
                pressedView = (CropImageView)this.getSelectedView();

                currentPosition = this.getSelectedItemPosition();
                
                // align zoom among all pages
                if (pressedView != null) {
                    currentScale = pressedView.getScale();
                    // Aligning before any movement means neighbours already share the pressed
                    // page's scale and vertical offset when a scroll shows them.
                    alignPages(pressedView, currentPosition);
                }
                break;
            case MotionEvent.ACTION_UP:
                pressedView = null;
                break;
            case MotionEvent.ACTION_MOVE:
                int curX = (int)event.getX();
                int curY = (int)event.getY();

                int dX = Math.abs(curX - downX);
                int dY = Math.abs(curY - downY);
                // With touchSlop 16, a move of 20 px across and 5 px down starts a drag, and a
                // move of 20 across and 25 down does not.
                if (!dragging && !scrollLocked && (dX > dY) && dX > touchSlop) {
                    dragging = true;
                }
                break;
        }

        if (ViewMode.CROPING != mainActivity.getDisplayMode()) {
            // The flag tells the flip control whether this touch may still be a flip, which stays
            // true only until a horizontal drag starts.
            flipControl.dispatchTouch(event, !dragging && !scrollLocked);
        }

        // Always handed on, so the Gallery's own gesture detection still sees every event.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Returns true without changing t, so the Gallery's own per-child transformation is not
        // applied.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Rather than letting the Gallery fling, this moves exactly one page by scrolling one
        // screen width through super.onScroll, and returns false.
        if (flingEnabled) {
            /*
             * distanceX > 0表示向右滑动，即上一页，反之为下一页
             */
            float distanceX = e2.getX() - e1.getX();
            if (distanceX > 0) {
                pendingPosition = this.getSelectedItemPosition() - 1;
                notifyScroll();
                if (com.obletec.bplusc.preferences.ReaderPreferences.getPdfPosition() == 0) {
                    Toast.makeText(this.context, R.string.bookreader_reach_head,
                            Toast.LENGTH_SHORT).show();
                }
                // A negative scroll distance moves the content right, showing the previous page.
                super.onScroll(e1, e2, -(PDFMainActivity.screenWidth * 1f), 0);
            } else {
                pendingPosition = this.getSelectedItemPosition() + 1;
                notifyScroll();
                if (com.obletec.bplusc.preferences.ReaderPreferences.getPdfPosition() == this
                        .getCount() - 1) {
                    Toast.makeText(this.context, R.string.bookreader_reach_end, Toast.LENGTH_SHORT)
                            .show();
                }
                super.onScroll(e1, e2, (PDFMainActivity.screenWidth * 1f), 0);
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Outside zoom mode, or while scrolling is locked, scrolls are ignored.
        if (zoomMode && !scrollLocked) {
            View currentView = pressedView;
            if (currentView == null) {
                super.onScroll(e1, e2, distanceX * 1F, distanceY);
            } else if (currentView instanceof CropImageView) {
                this.currentView = (CropImageView)currentView;
                float[] values = new float[9];
                Matrix imageMatrix = this.currentView.getImageMatrix();
                imageMatrix.getValues(values);
                float pageWidth = this.currentView.getPageWidth() * this.currentView.getScale();
                float pageHeight = this.currentView.getPageHeight() * this.currentView.getScale();
                float x = values[2];
                float pageRight = x + pageWidth;
                float pageTop = values[5];
                Rect globalRect = new Rect();
                this.currentView.getGlobalVisibleRect(globalRect);
                float dx = 0;
                float dy = 0;
                // Vertical panning happens only when the scaled page overflows the screen top or
                // bottom.
                if (pageTop < 0 || pageTop + pageHeight > PDFMainActivity.screenHeight) {
                    dy = -distanceY;
                }
                // A negative distanceX means the finger moves right. The page pans right until its
                // left edge reaches 0: with x at -50 and distanceX at -80, dx is 80, which is
                // clamped to 50.
                if (distanceX < 0) {
                    if (x < 0) {
                        dx = -distanceX;
                        if (x + dx > 0) {
                            dx = -x;
                        }
                        // If the page's visible rect stops short of the screen's right edge, the
                        // Gallery is between pages, so the Gallery scrolls instead. With right at
                        // 700, width 720 and distanceX -50, the distance is cut to -20 so that the
                        // edge meets 720. dx is then zeroed so the page does not also pan.
                        if (globalRect.right < PDFMainActivity.screenWidth && dragging) {
                            distanceX = distanceX * 1f;
                            if (globalRect.right - distanceX > PDFMainActivity.screenWidth)
                            {
                                distanceX = globalRect.right - PDFMainActivity.screenWidth;
                            }
                            super.onScroll(e1, e2, distanceX, distanceY);
                            dx = 0;
                        }
                    } else {
                        // The page's left edge is already on screen, so the drag moves the Gallery
                        // toward the previous page.
                        if (dragging) {
                            super.onScroll(e1, e2, distanceX * 1F, distanceY);
                            if (!edgeToastShown) {
                                edgeToastShown = true;
                                if (headToastEnabled) {
                                    Toast.makeText(this.context, R.string.bookreader_reach_head,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    // Mirrors the case above for a leftward drag, with the page's right edge held
                    // at the screen width.
                    if (pageRight > PDFMainActivity.screenWidth) {
                        dx = -distanceX;
                        if (pageRight + dx < PDFMainActivity.screenWidth) {
                            dx = PDFMainActivity.screenWidth - pageRight;
                        }
                        if (globalRect.left > 0 && dragging) {
                            distanceX = distanceX * 1f;
                            if (globalRect.left - distanceX < 0)
                            {
                                distanceX = globalRect.left;
                            }
                            super.onScroll(e1, e2, distanceX, distanceY);
                            dx = 0;
                        }
                    } else {
                        if (dragging) {
                            super.onScroll(e1, e2, distanceX * 1F, distanceY);
                            if (!edgeToastShown) {
                                edgeToastShown = true;
                                if (endToastEnabled) {
                                    Toast.makeText(this.context, R.string.bookreader_reach_end,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                // The page is panned first so that alignPages lines its neighbours up with its new
                // offset.
                this.currentView.translateBy(dx, dy);
                alignPages(this.currentView, currentPosition);
            } else {
                super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // In browse mode the event is neither handled nor passed to the Gallery, and false is
        // returned.
        if (!zoomMode) {
            // do not consume event in browse mode
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    
                    View currentView = this.getSelectedView();
                    if (currentView instanceof CropImageView) {
                        CropImageView pageView = (CropImageView)currentView;
                        this.currentView = pageView;
                        float pageHeight = pageView.getScale() * pageView.getPageHeight();
                        // Only pages taller than the screen are animated back. With screen height
                        // 1000, page height 1500 and y at -600, the bottom lies at 900, so the
                        // page moves down 100 in steps of 200.
                        if ((int)pageHeight > PDFMainActivity.screenHeight ) {
                            float[] values = new float[9];
                            pageView.getImageMatrix().getValues(values);
                            float y = values[5];
                            float pageBottom = y + pageHeight;
                            if (y > 0) {
                                scheduleFling(pageView, currentPosition, -y, 200);
                            } else if (pageBottom < PDFMainActivity.screenHeight) {
                                scheduleFling(pageView, currentPosition, PDFMainActivity.screenHeight - pageBottom,
                                        200);
                            } else {
                                // The page already fills the screen vertically, so it only
                                // schedules a refresh.
                                pageView.scheduleRefresh();
                            }
                        } else {
                            pageView.scheduleRefresh();
                        }
                    }
                    break;
                default:
                    break;
            }
            // In zoom mode the Gallery still sees every event, so its own scroll settling still
            // runs.
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
