package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a page turn: the picture of the page being left and the picture of the page coming in,
 * divided at an edge that follows the finger or runs on by itself to the end.
 * <p>
 * Turn types (set with setFlipType): 1 curls the page, showing its back as a band in the back
 * colour with a shadow; any other type slides the page away.
 */
public class PageFlipWidget extends View {

    /** Time of one animation step, in milliseconds. */
    private static final int FRAME_DELAY = 16;

    /** Share of the page width the edge moves per step. */
    private static final float STEP = 0.08f;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint backPaint = new Paint();

    private Bitmap fromBitmap;

    private Bitmap toBitmap;

    private int direction;

    /** Position of the turning edge, 0 (left) to 1 (right) of the page width. */
    private float edge;

    private float targetEdge;

    private boolean curling;

    private boolean animating;

    private boolean interactive = true;

    private boolean flipEnabled = true;

    private boolean firstPage;

    private int flipType = 1;

    private int pageOffset;

    private Runnable onDone;

    /** Runs the animation steps, attached to a window or not. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    public PageFlipWidget(Context context) {
        super(context);
        backPaint.setColor(Color.WHITE);
    }

    /**
     * Takes a picture of the page as the other children of the parent show it now.
     */
    Bitmap capturePage(int width, int height) {
        if (width <= 0 || height <= 0 || !(getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backPaint.getColor());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != this && child.getVisibility() == View.VISIBLE) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                child.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }

    /**
     * Starts showing a turn from the page in from to the page in to. Direction 1 (next page)
     * moves the edge from the right to the left, direction 2 from the left to the right.
     */
    void startCurl(Bitmap from, Bitmap to, int direction, Runnable onDone) {
        this.fromBitmap = from;
        this.toBitmap = to;
        this.direction = direction;
        this.onDone = onDone;
        edge = direction == 2 ? 0.0f : 1.0f;
        curling = true;
        animating = false;
        invalidate();
    }

    /** Moves the edge with the finger, as a share of the page width. */
    void dragTo(float share) {
        if (curling && interactive && flipEnabled && !animating) {
            edge = Math.max(0.0f, Math.min(1.0f, share));
            invalidate();
        }
    }

    /** Lets the edge run on to the end (complete) or back to where it started. */
    void animateTo(boolean complete) {
        if (!curling) {
            return;
        }
        boolean next = direction != 2;
        targetEdge = complete == next ? 0.0f : 1.0f;
        animating = true;
        handler.removeCallbacks(step);
        handler.post(step);
    }

    /** True when the turn, had it run out, ends with the new page. */
    boolean isCompleting() {
        return targetEdge == (direction != 2 ? 0.0f : 1.0f);
    }

    private void advance() {
        if (!animating) {
            return;
        }
        float delta = targetEdge - edge;
        if (Math.abs(delta) <= STEP) {
            edge = targetEdge;
            invalidate();
            finishFlip();
            return;
        }
        edge += delta > 0 ? STEP : -STEP;
        invalidate();
        handler.postDelayed(step, FRAME_DELAY);
    }

    /** Ends the turn at once, where its animation was heading, and tells whoever started it. */
    public void finishFlip() {
        handler.removeCallbacks(step);
        boolean wasCurling = curling;
        Runnable done = onDone;
        animating = false;
        curling = false;
        onDone = null;
        recycleBitmaps();
        invalidate();
        if (wasCurling && done != null) {
            done.run();
        }
    }

    public boolean isCurling() {
        return curling;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (!animating) {
            handler.removeCallbacks(step);
        }
    }

    public void reset() {
        handler.removeCallbacks(step);
        animating = false;
        curling = false;
        onDone = null;
        recycleBitmaps();
        invalidate();
    }

    public void release() {
        reset();
    }

    private void recycleBitmaps() {
        if (fromBitmap != null && !fromBitmap.isRecycled()) {
            fromBitmap.recycle();
        }
        fromBitmap = null;
        // the new page's picture belongs to the reader, which keeps reusing it
        toBitmap = null;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    /** Sets the turn type: 1 curls, others slide. */
    public void setFlipType(int type) {
        flipType = type;
    }

    public int getFlipType() {
        return flipType;
    }

    public void setFlipEnabled(boolean enabled) {
        flipEnabled = enabled;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive && flipEnabled;
    }

    /** Colour of a page's back and of the space behind the pages. */
    public void setBackColor(int color) {
        backPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!curling) {
            return;
        }
        int width = getWidth() - pageOffset;
        int height = getHeight();
        if (width <= 0) {
            return;
        }
        // the page that is turned over lies on top: the current page going to the next one,
        // the previous page coming back over the current one
        Bitmap under = direction == 2 ? fromBitmap : toBitmap;
        Bitmap over = direction == 2 ? toBitmap : fromBitmap;
        float x = edge * width;
        canvas.drawColor(backPaint.getColor());
        if (under != null && !under.isRecycled()) {
            canvas.drawBitmap(under, 0, 0, paint);
        }
        if (flipType == 1) {
            if (over != null && !over.isRecycled()) {
                canvas.save();
                canvas.clipRect(0, 0, x, height);
                canvas.drawBitmap(over, 0, 0, paint);
                canvas.restore();
            }
            // the back of the turned page, half as wide as what is already turned
            float back = Math.min((width - x) / 2, x);
            if (back > 0) {
                canvas.drawRect(x, 0, x + back, height, backPaint);
                Paint shadow = new Paint();
                shadow.setShader(new LinearGradient(x + back, 0, x + back + 24, 0, 0x66000000, 0x00000000,
                        Shader.TileMode.CLAMP));
                canvas.drawRect(x + back, 0, x + back + 24, height, shadow);
            }
        } else if (over != null && !over.isRecycled()) {
            canvas.drawBitmap(over, x - width, 0, paint);
        }
    }
}
