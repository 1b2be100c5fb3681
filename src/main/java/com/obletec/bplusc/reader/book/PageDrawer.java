package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.neusoft.html.LayoutView;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.List;

/**
 * Draws a reader page. This covers the background color and optional bitmap, laid-out text or a
 * fitted image, annotations, the text selector, and a single ellipsized text line.
 */
public class PageDrawer
{

    public PageDrawer(Context context1)
    {
        selectable = false;
        contentWidth = 0.0F;
        contentHeight = 0.0F;
        marginLeft = 0.0F;
        marginTop = 0.0F;
        marginRight = 0.0F;
        marginBottom = 0.0F;
        pageWidth = 0.0F;
        pageHeight = 0.0F;
        bitmapSrcRect = null;
        bitmapDestRect = null;
        context = context1;
        // sharedRenderer is static, so each new PageDrawer replaces the renderer seen by every
        // instance and by drawSharedRenderer.
        sharedRenderer = new ProgressBarRenderer(context1);
        bitmapSrcRect = new Rect();
        bitmapDestRect = new Rect();
    }

    /**
     * Draws nothing until a PageDrawer has been constructed.
     */
    public static void drawSharedRenderer(Canvas canvas)
    {
        if (sharedRenderer != null)
            sharedRenderer.draw(canvas);
    }

    public void recycleBitmap()
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * i and j are the page size. f, f1, f2 and f3 are the left, top, right and bottom margins. A
     * 480-wide page with 20px side margins gives contentWidth 440. The bitmap destination still
     * covers the whole page.
     */
    public void setLayoutBounds(int i, int j, float f, float f1, float f2, float f3)
    {
        float f4 = i;
        pageWidth = f4;
        float f5 = j;
        pageHeight = f5;
        marginRight = f2;
        marginLeft = f;
        marginBottom = f3;
        marginTop = f1;
        float f6 = i;
        float f7 = marginLeft;
        float f8 = f6 - f7;
        float f9 = marginRight;
        contentWidth = f8 - f9;
        float f10 = j;
        float f11 = marginTop;
        float f12 = f10 - f11;
        float f13 = marginBottom;
        contentHeight = f12 - f13;
        sharedRenderer.setBounds(i, j, f, f1, f2, f3);
        int k = (int)pageWidth;
        int l = (int)pageHeight;
        Rect rect = new Rect(0, 0, k, l);
        bitmapDestRect = rect;
    }

    /**
     * i is the background color and k the text color, shared by both paints and the renderer.
     * setTextConfig must run first, because it supplies the paints. A null bitmap keeps the
     * previous source rect.
     */
    public void setBitmap(Bitmap bitmap1, int i, int j, int k)
    {
        bitmap = bitmap1;
        backgroundColor = i;
        textPaint.setColor(k);
        highlightPaint.setColor(k);
        sharedRenderer.setColor(k);
        if (bitmap1 != null)
        {
            int l = bitmap1.getWidth();
            int i1 = bitmap1.getHeight();
            Rect rect = new Rect(0, 0, l, i1);
            bitmapSrcRect = rect;
        }
    }

    public synchronized void drawBackground(Canvas canvas)
    {
        canvas.drawColor(backgroundColor);
        // Until setLayoutBounds runs, the destination rect is empty, so the bitmap covers no area.
        if (bitmap != null && bitmapSrcRect != null && bitmapDestRect != null)
            canvas.drawBitmap(bitmap, bitmapSrcRect, bitmapDestRect, null);
    }

    public void drawImagePage(Canvas canvas, ImagePageEntry imagepageentry)
    {
        String s = imagepageentry.getSource();
        if (s != null)
        {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            // This first decode only reads the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(s, options);
            int i = options.outWidth;
            float f = pageWidth;
            float f1 = 1.0F * (float)i;
            float f2 = f / f1;
            int j = options.outHeight;
            float f3 = pageHeight;
            float f4 = 1.0F * (float)j;
            float f5 = f3 / f4;
            // flag: image is fitted to the page width, otherwise to the page height
            boolean flag;
            float f6;
            // The smaller ratio wins so the whole image fits. For a 480x800 page and a 960x1000
            // image, the ratios are 0.5 and 0.8, so the image fits by width at 0.5.
            if (f5 >= f2)
            {
                flag = true;
                f6 = f2;
            } else
            {
                flag = false;
                f6 = f5;
            }
            float f7;
            // Images smaller than the page are never upsampled; the scale is capped at 1.
            if (f6 > 1.0F)
                f7 = 1.0F;
            else
                f7 = f6;
            options.inJustDecodeBounds = false;
            // The sample size is the truncated inverse scale. A scale of 0.4 gives 2, so the
            // bitmap can still exceed the page and is scaled down at draw time.
            options.inSampleSize = (int)(1.0F / f7);
            Bitmap bitmap1 = imagepageentry.getBitmap();
            // The decoded bitmap is cached on the entry and decoded again only if it is absent or
            // recycled. Running out of memory leaves just the black fill.
            if (bitmap1 == null || bitmap1.isRecycled())
            {
                try
                {
                    bitmap1 = BitmapFactory.decodeFile(s, options);
                    imagepageentry.setBitmap(bitmap1);
                }
                catch (OutOfMemoryError outofmemoryerror)
                {
                    bitmap1 = null;
                }
            }
            // Black fills the area the fitted image leaves uncovered.
            canvas.drawColor(0xff000000);
            if (bitmap1 != null && !bitmap1.isRecycled())
            {
                int k = bitmap1.getWidth();
                int l = bitmap1.getHeight();
                Rect rect = new Rect();
                int right;
                int top;
                int bottom;
                int left;
                if (flag)
                {
                    right = (int)pageWidth;
                    // The image spans the full width and is centered vertically. A 480x500 bitmap
                    // on a 480x800 page gets top (800 - 500) / 2 = 150.
                    int scaledHeight = (int)pageWidth * l / k;
                    top = (int)((pageHeight - scaledHeight) / 2.0F);
                    bottom = scaledHeight + top;
                    left = 0;
                } else
                {
                    // The image spans the full height and is centered horizontally.
                    int scaledWidth = (int)pageHeight * k / l;
                    bottom = (int)pageHeight;
                    left = (int)((pageWidth - scaledWidth) / 2.0F);
                    right = scaledWidth + left;
                    top = 0;
                }
                rect.set(left, top, right, bottom);
                canvas.drawBitmap(bitmap1, new Rect(0, 0, k, l), rect, null);
            }
        }
    }

    /**
     * A null page or canvas draws nothing. Image pages skip the background and the text line.
     */
    public synchronized void drawPage(Canvas canvas, PageEntry pageentry)
    {
        if (pageentry != null && canvas != null)
        {
            if (pageentry instanceof ImagePageEntry)
            {
                ImagePageEntry imagepageentry = (ImagePageEntry)pageentry;
                drawImagePage(canvas, imagepageentry);
            } else
            {
                drawBackground(canvas);
                MebPageEntry mebpageentry = pageentry.getEntry();
                layoutView.drawPage(canvas, mebpageentry);
                String s = pageentry.getText();
                drawEllipsizedText(canvas, s);
            }
        }
    }

    public void drawAnnotations(Canvas canvas, MebPageEntry mebpageentry, List list)
    {
        LayoutView layoutview = layoutView;
        layoutview.drawBookAnnotations(canvas, mebpageentry, list);
    }

    public void drawEllipsizedText(Canvas canvas, String s)
    {
        if (s != null)
        {
            String s1 = s;
            float f = textPaint.measureText(s1);
            // breakText counts the characters that fit in contentWidth. When the text is wider and
            // more than 2 fit, i - 1 are kept plus an ellipsis, so 10 fitting gives 9 characters
            // plus "…".
            int i = textPaint.breakText(s1, true, contentWidth, null);
            if (f > contentWidth && i > 2)
            {
                int j = i - 1;
                s1 = (new StringBuilder()).append(s1.substring(0, j)).append("\u2026").toString();
            }
            canvas.drawText(s1, textPosition.x, textPosition.y, textPaint);
        }
    }

    /**
     * point is the text line position and paint its paint. paint1 is used for highlighting and
     * point1 is stored as the anchor.
     */
    public void setTextConfig(boolean flag, LayoutView layoutview, Paint paint, Point point, Paint paint1, Point point1)
    {
        selectable = flag;
        layoutView = layoutview;
        textPaint = paint;
        highlightPaint = paint1;
        anchorPoint = point1;
        textPosition = point;
    }

    public ProgressRenderer getRenderer()
    {
        return sharedRenderer;
    }

    public synchronized void drawTextSelection(Canvas canvas)
    {
        LayoutView layoutview = layoutView;
        if (layoutview != null)
        {
            LayoutView layoutview1 = layoutView;
            layoutview1.drawTextSelector(canvas);
        }
    }

    /**
     * Unlike drawPage, this draws no background and has no null check, so pageentry must not be
     * null.
     */
    public synchronized void drawPageWithAnnotations(Canvas canvas, PageEntry pageentry)
    {
        MebPageEntry mebpageentry = pageentry.getEntry();
        layoutView.drawPage(canvas, mebpageentry);
        List list = mebpageentry.getExtraAnnotations();
        drawAnnotations(canvas, mebpageentry, list);
    }

    private static ProgressRenderer sharedRenderer;
    private Bitmap bitmap;
    private Rect bitmapDestRect;
    private Rect bitmapSrcRect;
    private int backgroundColor;
    private Point anchorPoint;
    private float contentHeight;
    private float contentWidth;
    private Context context;
    private Paint highlightPaint;
    private LayoutView layoutView;
    private float marginBottom;
    private float marginLeft;
    private float marginRight;
    private float marginTop;
    private float pageHeight;
    private float pageWidth;
    private boolean selectable;
    private Paint textPaint;
    private Point textPosition;
}
