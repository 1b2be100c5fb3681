package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A book's cover with how far its download has got drawn over it: a bar along the bottom (0 to
 * 100), the sizes and the state. Started drawing, it redraws itself until it leaves the screen, so
 * a changing progress (the voice input's level) shows as it changes.
 */
public class LocalDownloadProgressView extends ImageView {

    private final Paint barPaint = new Paint();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float progress;

    private String sizeText = "";

    private String stateText = "";

    private boolean drawing;

    public LocalDownloadProgressView(Context context) {
        this(context, null);
    }

    public LocalDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
    }

    /** progress from 0 to 100; the texts may be empty. */
    public void setProgress(int progress, String sizeText, String stateText) {
        setProgress((float) progress, sizeText, stateText);
    }

    public void setProgress(float progress, String sizeText, String stateText) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.sizeText = sizeText == null ? "" : sizeText;
        this.stateText = stateText == null ? "" : stateText;
        invalidate();
    }

    public void startDrawing() {
        drawing = true;
        postInvalidate();
    }

    public void stopDrawing() {
        drawing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        drawing = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (progress > 0 && progress < 100) {
            float barHeight = Math.max(4, h / 30f);
            canvas.drawRect(0, h - barHeight, w * progress / 100f, h, barPaint);
        }
        if (stateText.length() > 0) {
            canvas.drawText(stateText, 4, h / 2f, textPaint);
        }
        if (sizeText.length() > 0) {
            canvas.drawText(sizeText, 4, h / 2f + textPaint.getTextSize() * 1.5f, textPaint);
        }
        if (drawing) {
            postInvalidateDelayed(100);
        }
    }
}
