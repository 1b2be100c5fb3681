package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The cover a reader shows while its first page loads; once the page is there the cover swings
 * open to the left and the layout hides itself. Readers that skip the animation hide it at once.
 * <p>
 * The readers know the same steps under several names (startAnimation / startFlip, stop /
 * stopAnimation / stopFlip, reset / resetAnimation, release / releaseResources).
 */
public class BookFlipAnimationLayout extends FrameLayout {

    private static final int FRAME_DELAY = 16;

    private static final float STEP = 0.06f;

    /** Whether the cover opens as soon as it starts, rather than when setLoaded says so. */
    private final boolean autoOpen;

    private final Paint coverPaint = new Paint();

    private final Paint edgePaint = new Paint();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** How far the cover is open, 0 (closed) to 1 (open). */
    private float open;

    private boolean animating;

    private boolean loading;

    private boolean coverShown = true;

    private FlipAnimationListener animationListener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            open = Math.min(1.0f, open + STEP);
            invalidate();
            if (open >= 1.0f) {
                finish();
            } else {
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public BookFlipAnimationLayout(Context context, boolean autoOpen) {
        super(context);
        this.autoOpen = autoOpen;
        init();
    }

    public BookFlipAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.autoOpen = true;
        init();
    }

    private void init() {
        setWillNotDraw(false);
        coverPaint.setColor(Color.rgb(0x8b, 0x45, 0x13));
        edgePaint.setColor(Color.rgb(0x5a, 0x2d, 0x0c));
        edgePaint.setStrokeWidth(4);
        setClickable(true);
    }

    public void setFlipAnimationListener(FlipAnimationListener listener) {
        animationListener = listener;
    }

    /** Fits the layout to its parent once that has a size. */
    public void setup() {
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.EXACTLY));
                layout(0, 0, parent.getWidth(), parent.getHeight());
            }
        }
        invalidate();
    }

    /** Shows the closed cover and opens it (at once, or once loaded when not auto-opening). */
    public void startAnimation() {
        open = 0.0f;
        coverShown = true;
        setVisibility(VISIBLE);
        if (autoOpen) {
            run();
        } else {
            loading = true;
        }
    }

    public void startFlip() {
        startAnimation();
    }

    /** Shows the closed cover while the content loads. */
    public void prepareLoading() {
        open = 0.0f;
        coverShown = true;
        loading = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    /** The content is there: the cover opens (loaded) or goes away at once. */
    public void setLoaded(boolean loaded) {
        loading = false;
        if (loaded && coverShown && getVisibility() == VISIBLE) {
            run();
        } else {
            skipFlip();
        }
    }

    private void run() {
        animating = true;
        handler.removeCallbacks(step);
        handler.post(step);
    }

    /** Ends without animation: the layout hides. */
    public void skipFlip() {
        handler.removeCallbacks(step);
        open = 1.0f;
        finish();
    }

    private void finish() {
        handler.removeCallbacks(step);
        animating = false;
        loading = false;
        setVisibility(GONE);
        if (animationListener != null) {
            animationListener.onFlipAnimationEnd();
        }
    }

    /** Stops the animation where it is. */
    public void stop() {
        handler.removeCallbacks(step);
        animating = false;
    }

    public void stopAnimation() {
        stop();
    }

    /** Stops; with hide, the layout also goes away. */
    public void stopFlip(boolean hide) {
        stop();
        if (hide) {
            setVisibility(GONE);
        }
    }

    /** Back to the closed cover, not running. */
    public void reset() {
        stop();
        open = 0.0f;
        loading = false;
        invalidate();
    }

    public void resetAnimation() {
        reset();
    }

    /** No cover is drawn any more. */
    public void clearCover() {
        coverShown = false;
        invalidate();
    }

    /** Marks the layout busy (or not) without changing what it shows. */
    public void setAnimating(boolean animating) {
        if (!animating) {
            handler.removeCallbacks(step);
        }
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isLoading() {
        return loading;
    }

    public void release() {
        stop();
        animationListener = null;
        removeAllViews();
    }

    public void releaseResources() {
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!coverShown) {
            return;
        }
        // the cover turns on its left edge: its width shrinks as it opens
        float width = getWidth() * (1.0f - open);
        if (width > 0) {
            canvas.drawRect(0, 0, width, getHeight(), coverPaint);
            canvas.drawLine(width, 0, width, getHeight(), edgePaint);
        }
    }
}
