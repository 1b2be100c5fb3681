/*
 * Draws a border around the rectangle from (mStartX, mStartY) to (mStopX, mStopY), in the style
 * chosen by an integer code in paint(). Codes 1 to 4 stroke a plain, double, rounded or dashed
 * outline, 5 tiles a bitmap resource outside the edges, and 6 to 9 fill bevel bands in fixed
 * grays; 0 and any other code draw nothing. Every helper reconfigures the shared mPaint (style,
 * stroke size, color) before drawing, so the paint keeps the last border's settings afterwards.
 * The dx and dy passed to paint() are not used: coordinates come only from the constructor.
 * clear() recycles the bitmap the image style loads.
 */
package com.neusoft.html.elements.support.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.neusoft.paint.PaintAttributes;
import com.neusoft.html.R;
import com.neusoft.html.elements.support.font.FontColor;

public class BorderObject implements GraphicsObject {

    private int mColor;
    private float mStartX;
    private float mStartY;
    private float mStopX;
    private float mStopY;
    private int mBorderStyle;
    private int mStrokeWidth;
    /**
     * Set only by imgBorder and released by clear().
     */
    private Bitmap mBitmap;
    private Context mContext;

    /**
     * May be null at construction; paint() then adopts the paint passed to it.
     */
    private PaintAttributes mPaint;

    /**
     * strokeWidth also sets the dash and gap length of the dotted style and the width of each
     * bevel band.
     */
    public BorderObject(Context ctx, float startX, float startY, float stopX, float stopY, int color,
            PaintAttributes paint, int style, int strokeWidth) {
        mContext = ctx;
        mStartX = startX;
        mStartY = startY;
        mStopX = stopX;
        mStopY = stopY;

        mColor = color;
        mPaint = paint;
        mBorderStyle = style;
        mStrokeWidth = strokeWidth;
    }

    /**
     * Android centers a stroke on the path, so half of mStrokeWidth falls outside the rectangle
     * edges.
     */
    private void solidBorder(Canvas canvas) {

        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeSize(mStrokeWidth);
        mPaint.setFontColor(new FontColor(mColor));
        canvas.drawRect(mStartX, mStartY, mStopX, mStopY, (Paint) mPaint);

    }

    /**
     * The inner ring traces the rectangle itself; the outer ring is drawn after it with a wider
     * stroke.
     */
    private void doubleBorder(Canvas canvas) {
        mPaint.setStyle(Style.STROKE);
        mPaint.setFontColor(new FontColor(mColor));
        mPaint.setStrokeSize(mStrokeWidth);
        canvas.drawRect(mStartX, mStartY, mStopX, mStopY, (Paint) mPaint);
        // The outer ring is 2 wider and lies two stroke widths and 1 outside on every side, so a
        // gap one stroke wide parts the rings, e.g. width 3 gives an outer ring 7 out with stroke 5.
        mPaint.setStrokeSize(mStrokeWidth + 2);
        int outset = mStrokeWidth * 2 + 1;
        canvas.drawRect(mStartX - outset, mStartY - outset, mStopX + outset, mStopY + outset,
                (Paint) mPaint);

    }

    /**
     * Corner radii are fixed at 15 in both directions, regardless of stroke width or rectangle
     * size.
     */
    private void roundBorder(Canvas canvas) {
        mPaint.setStyle(Style.STROKE);
        mPaint.setFontColor(new FontColor(mColor));
        mPaint.setStrokeSize(mStrokeWidth);
        RectF targetRect = new RectF(mStartX, mStartY, mStopX, mStopY);
        canvas.drawRoundRect(targetRect, 15.0f, 15.0f, (Paint) mPaint);

    }

    /**
     * The four edges are traced as one closed path so the dash pattern runs on continuously around
     * the corners.
     */
    private void dotBorder(Canvas canvas) {
        Path path = new Path();
        // 新建一个数组，数组中数据为“ 画实线长度， 空隙长度，画虚线长度， 空隙长度，.... ”
        float[] value = { (float) mStrokeWidth, (float) mStrokeWidth, (float) mStrokeWidth, (float) mStrokeWidth };
        // DashPathEffect中intervals为间隔数组，phase为偏移量
        DashPathEffect effect = new DashPathEffect(value, 1);

        path.moveTo(mStartX, mStartY);
        path.lineTo(mStopX, mStartY);
        path.lineTo(mStopX, mStopY);
        path.lineTo(mStartX, mStopY);
        path.lineTo(mStartX, mStartY);
        path.close();

        mPaint.setStyle(Style.STROKE);
        mPaint.setFontColor(new FontColor(mColor));
        mPaint.setStrokeSize(mStrokeWidth);
        // The dash effect is set on mPaint only for this draw and cleared afterwards.
        mPaint.setPathEffect(effect);

        canvas.drawPath(path, (Paint) mPaint);
        mPaint.setPathEffect(null);
    }

    /**
     * Tiles the border_img resource around the outside: a row above the top edge, a column left of
     * the left edge, a row starting at the bottom edge, and a column starting at the right edge.
     */
    private void imgBorder(Canvas canvas) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // The resource is decoded again on every paint and kept in mBitmap so clear() can recycle
        // it.
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.border_img);
        // 获得图片大小
        int pointWidth = mBitmap.getWidth();
        int pointHeigth = mBitmap.getHeight();
        // 画上框
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeSize(mStrokeWidth);
        // The top row starts one tile left of mStartX to cover the top-left corner, e.g. start 100
        // with 10-wide tiles draws at 90, 100, 110 and on while x stays at or below mStopX.
        for (int i = (int) mStartX - pointWidth; i <= mStopX; i = i + pointWidth) {
            canvas.drawBitmap(mBitmap, i, mStartY - pointHeigth, (Paint) mPaint);
        }
        // 画左框
        for (int i = (int) mStartY; i <= mStopY; i = i + pointHeigth) {
            // Starts at mStartY because the top row already fills the corner above.
            canvas.drawBitmap(mBitmap, mStartX - pointWidth, i, (Paint) mPaint);
        }
        // 画下框
        for (int i = (int) mStartX; i <= mStopX; i = i + pointWidth) {
            // Drawn with its top at mStopY, so the tiles sit just below the rectangle.
            canvas.drawBitmap(mBitmap, i, mStopY, (Paint) mPaint);
        }
        // 画右框
        for (int i = (int) mStartY; i <= mStopY; i = i + pointHeigth) {
            // Drawn with its left edge at mStopX, so the tiles sit just right of the rectangle.
            canvas.drawBitmap(mBitmap, mStopX, i, (Paint) mPaint);
        }
    }

    /**
     * Fills four bands, each mStrokeWidth wide: an inner top-left band hugging the rectangle, an
     * inner bottom-right band, and two outer bands beyond those. The diagonal corner cuts let
     * neighbouring bands meet cleanly. The style code picks each band's gray; a code outside 6 to
     * 9 would leave the previous color on mPaint.
     */
    private void Draw3DBorder(Canvas canvas, int style) {
        Path path = new Path();

        // The bands are closed areas, so they are filled rather than stroked; FILL stays set on
        // mPaint afterwards.
        mPaint.setStyle(Style.FILL);

        // Outlines the top and left band: e.g. width 2 on rectangle (10,10)-(50,30) covers y 8 to
        // 10 across the top and x 8 to 10 down the left, out to (8,32).
        path.moveTo(mStartX, mStartY);
        path.lineTo(mStopX, mStartY);
        path.lineTo(mStopX + mStrokeWidth, mStartY - mStrokeWidth);
        path.lineTo(mStartX - mStrokeWidth, mStartY - mStrokeWidth);
        path.lineTo(mStartX - mStrokeWidth, mStopY + mStrokeWidth);
        path.lineTo(mStartX, mStopY);
        path.close();
        // 左上
        if (style == 6) {
            mPaint.setFontColor(new FontColor(Color.WHITE));
        } else if (style == 7) {
            mPaint.setFontColor(new FontColor(Color.DKGRAY));
        } else if (style == 8) {
            mPaint.setFontColor(new FontColor(Color.DKGRAY));
        } else if (style == 9) {
            mPaint.setFontColor(new FontColor(Color.WHITE));
        }

        canvas.drawPath(path, (Paint) mPaint);

        // The reset is needed so the next band is not appended to the previous outline and filled
        // twice.
        path.reset();
        path.moveTo(mStopX, mStopY);
        path.lineTo(mStopX, mStartY);
        path.lineTo(mStopX + mStrokeWidth, mStartY - mStrokeWidth);
        path.lineTo(mStopX + mStrokeWidth, mStopY + mStrokeWidth);
        path.lineTo(mStartX - mStrokeWidth, mStopY + mStrokeWidth);
        path.lineTo(mStartX, mStopY);
        path.close();
        // 右下
        if (style == 6) {
            mPaint.setFontColor(new FontColor(Color.GRAY));
        } else if (style == 7) {
            mPaint.setFontColor(new FontColor(Color.LTGRAY));
        } else if (style == 8) {
            mPaint.setFontColor(new FontColor(Color.LTGRAY));
        } else if (style == 9) {
            mPaint.setFontColor(new FontColor(Color.GRAY));
        }
        canvas.drawPath(path, (Paint) mPaint);

        path.reset();
        // Outer top-left band lies between one and two stroke widths outside the rectangle.
        path.moveTo(mStartX - mStrokeWidth, mStartY - mStrokeWidth);
        path.lineTo(mStopX + mStrokeWidth, mStartY - mStrokeWidth);
        path.lineTo(mStopX + mStrokeWidth * 2, mStartY - mStrokeWidth * 2);
        path.lineTo(mStartX - mStrokeWidth * 2, mStartY - mStrokeWidth * 2);
        path.lineTo(mStartX - mStrokeWidth * 2, mStopY + mStrokeWidth * 2);
        path.lineTo(mStartX - mStrokeWidth, mStopY + mStrokeWidth);
        path.close();
        // Outer top-left is gray for 6 and 8, light gray for 7 and 9.
        if (style == 6) {
            mPaint.setFontColor(new FontColor(Color.GRAY));

        } else if (style == 7) {
            mPaint.setFontColor(new FontColor(Color.LTGRAY));

        } else if (style == 8) {
            mPaint.setFontColor(new FontColor(Color.GRAY));

        } else if (style == 9) {

            mPaint.setFontColor(new FontColor(Color.LTGRAY));
        }

        canvas.drawPath(path, (Paint) mPaint);

        path.reset();
        // Outer bottom-right band, also between one and two stroke widths out.
        path.moveTo(mStopX + mStrokeWidth, mStopY + mStrokeWidth);
        path.lineTo(mStopX + mStrokeWidth, mStartY - mStrokeWidth);
        path.lineTo(mStopX + mStrokeWidth * 2, mStartY - mStrokeWidth * 2);
        path.lineTo(mStopX + mStrokeWidth * 2, mStopY + mStrokeWidth * 2);
        path.lineTo(mStartX - mStrokeWidth * 2, mStopY + mStrokeWidth * 2);
        path.lineTo(mStartX - mStrokeWidth, mStopY + mStrokeWidth);
        path.close();

        // Outer bottom-right is white for 6 and 8, dark gray for 7 and 9.
        if (style == 6) {
            mPaint.setFontColor(new FontColor(Color.WHITE));
        } else if (style == 7) {
            mPaint.setFontColor(new FontColor(Color.DKGRAY));
        } else if (style == 8) {
            mPaint.setFontColor(new FontColor(Color.WHITE));
        } else if (style == 9) {

            mPaint.setFontColor(new FontColor(Color.DKGRAY));
        }

        canvas.drawPath(path, (Paint) mPaint);

    }

    
    /**
     * A border carries no character, so this returns 0 where FontObject returns its char.
     */
    public char fakeFont() {
        return 0;
    }

    
    @Override
    public void clear() {
        // Setting null after recycling makes a second clear() do nothing.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

    }

    @Override
    public void paint(float dx, float dy, Canvas canvas, PaintAttributes paint) {
        // A paint given to the constructor takes precedence; the argument is used only when none
        // was given.
        if (mPaint == null) {
            mPaint = paint;
        }

        switch (mBorderStyle) {
        case 0:
            break;
        case 1:
            solidBorder(canvas);
            break;
        case 2:
            doubleBorder(canvas);
            break;
        case 3:
            roundBorder(canvas);
            break;
        case 4:
            dotBorder(canvas);
            break;
        case 5:
            imgBorder(canvas);
            break;
        case 6:
        case 7:
        case 8:
        case 9:
            Draw3DBorder(canvas, mBorderStyle);
            break;
        default:
            break;

        }
    }

}
