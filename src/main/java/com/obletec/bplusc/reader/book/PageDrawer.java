/*
 * Draws one reader page onto a canvas. A text page gets a solid background colour with an optional
 * bitmap stretched over the whole page, then the layout view's content, then one line of text
 * trimmed to the content width. An image page is decoded, scaled to fit, and centred on black.
 * setTextConfig must run before setBitmap or any text drawing, since it supplies the paints, the
 * text position and the layout view; setLayoutBounds supplies page and margin sizes. The progress
 * renderer is static, so every PageDrawer shares it, and each constructor replaces it.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obletec.bplusc.reader.content.ImagePageEntry;
import com.obletec.bplusc.reader.content.PageEntry;
import com.neusoft.html.LayoutView;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.List;

public class PageDrawer
{

    public PageDrawer(Context context)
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
        this.context = context;
        // This assigns the static field, so the renderer from the most recently constructed drawer
        // is the one that every instance and drawSharedRenderer use.
        sharedRenderer = new ProgressBarRenderer(context);
        bitmapSrcRect = new Rect();
        bitmapDestRect = new Rect();
    }

    public static void drawSharedRenderer(Canvas canvas)
    {
        // Does nothing until some PageDrawer has been constructed.
        if (sharedRenderer != null)
            sharedRenderer.draw(canvas);
    }

    public void recycleBitmap()
    {
        // The checks let this be called repeatedly without error.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * width and height are the page size; left, top, right and bottom are the margins. A
     * 480-wide page with 20px side margins gives contentWidth 440. The bitmap destination still
     * covers the whole page.
     */
    public void setLayoutBounds(int width, int height, float left, float top, float right, float bottom)
    {
        pageWidth = width;
        pageHeight = height;
        marginRight = right;
        marginLeft = left;
        marginBottom = bottom;
        marginTop = top;
        contentWidth = width - marginLeft - marginRight;
        contentHeight = height - marginTop - marginBottom;
        sharedRenderer.setBounds(width, height, left, top, right, bottom);
        bitmapDestRect = new Rect(0, 0, (int)pageWidth, (int)pageHeight);
    }

    /**
     * textColor is shared by both paints and the renderer.
     * setTextConfig must run first, because it supplies the paints. A null bitmap keeps the
     * previous source rect.
     */
    public void setBitmap(Bitmap newBitmap, int backgroundColor, int position, int textColor)
    {
        bitmap = newBitmap;
        this.backgroundColor = backgroundColor;
        // These are the same Paint objects passed to setTextConfig, so whoever else holds them
        // also sees the new colour.
        textPaint.setColor(textColor);
        highlightPaint.setColor(textColor);
        sharedRenderer.setColor(textColor);
        if (newBitmap != null)
        {
            bitmapSrcRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        }
    }

    /**
     * Fills with the background colour first, so the page is covered even when no bitmap is set.
     */
    public synchronized void drawBackground(Canvas canvas)
    {
        canvas.drawColor(backgroundColor);
        if (bitmap != null && bitmapSrcRect != null && bitmapDestRect != null)
            canvas.drawBitmap(bitmap, bitmapSrcRect, bitmapDestRect, null);
    }

    public void drawImagePage(Canvas canvas, ImagePageEntry imagePage)
    {
        String path = imagePage.getSource();
        // A null source draws nothing, not even the black fill.
        if (path != null)
        {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            // The first decode reads only the image dimensions, without allocating pixels, so that
            // a scale can be chosen.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            float widthScale = pageWidth / (1.0F * (float)options.outWidth);
            float heightScale = pageHeight / (1.0F * (float)options.outHeight);
            // image is fitted to the page width, otherwise to the page height
            boolean fitWidth;
            float fitScale;
            // The smaller scale wins. Example: a 480x800 page and a 960x1000 image give widthScale
            // 0.5 and heightScale 0.8, so the image is fitted to the width with scale 0.5.
            if (heightScale >= widthScale)
            {
                fitWidth = true;
                fitScale = widthScale;
            } else
            {
                fitWidth = false;
                fitScale = heightScale;
            }
            float scale;
            // Scale is capped at 1, so small images are not downsampled. They are still stretched
            // to the destination rect below.
            if (fitScale > 1.0F)
                scale = 1.0F;
            else
                scale = fitScale;
            options.inJustDecodeBounds = false;
            // Takes the integer part of 1/scale. Scale 0.5 gives 2, scale 0.4 gives 2 (2.5
            // truncated), and scale 1 gives 1.
            options.inSampleSize = (int)(1.0F / scale);
            Bitmap image = imagePage.getBitmap();
            // The decoded bitmap is cached on the page entry and reused until it is recycled.
            // Running out of memory leaves nothing cached and the page black.
            if (image == null || image.isRecycled())
            {
                try
                {
                    image = BitmapFactory.decodeFile(path, options);
                    imagePage.setBitmap(image);
                }
                catch (OutOfMemoryError e)
                {
                    image = null;
                }
            }
            canvas.drawColor(Color.BLACK);
            if (image != null && !image.isRecycled())
            {
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                Rect rect = new Rect();
                int right;
                int top;
                int bottom;
                int left;
                // Fitting to width spans the full width and centres the image vertically. Example:
                // a 480x800 page and a 480x500 image give scaledHeight 500, top 150 and bottom
                // 650.
                if (fitWidth)
                {
                    right = (int)pageWidth;
                    int scaledHeight = (int)pageWidth * imageHeight / imageWidth;
                    top = (int)((pageHeight - scaledHeight) / 2.0F);
                    bottom = scaledHeight + top;
                    left = 0;
                } else
                {
                    // Fitting to height spans the full height and centres the image horizontally.
                    // The integer multiply happens before the divide, so precision is lost only
                    // once.
                    int scaledWidth = (int)pageHeight * imageWidth / imageHeight;
                    bottom = (int)pageHeight;
                    left = (int)((pageWidth - scaledWidth) / 2.0F);
                    right = scaledWidth + left;
                    top = 0;
                }
                rect.set(left, top, right, bottom);
                canvas.drawBitmap(image, new Rect(0, 0, imageWidth, imageHeight), rect, null);
            }
        }
    }

    public synchronized void drawPage(Canvas canvas, PageEntry page)
    {
        // A null page or canvas draws nothing. Image pages skip the background, the layout view
        // and the text line.
        if (page != null && canvas != null)
        {
            if (page instanceof ImagePageEntry)
            {
                drawImagePage(canvas, (ImagePageEntry)page);
            } else
            {
                drawBackground(canvas);
                layoutView.drawPage(canvas, page.getEntry());
                // Drawn last, so the text line sits on top of the page content.
                drawEllipsizedText(canvas, page.getText());
            }
        }
    }

    public void drawAnnotations(Canvas canvas, MebPageEntry page, List annotations)
    {
        // Passes straight through to the layout view, so setTextConfig must have supplied one.
        layoutView.drawBookAnnotations(canvas, page, annotations);
    }

    public void drawEllipsizedText(Canvas canvas, String text)
    {
        if (text != null)
        {
            String line = text;
            float textWidth = textPaint.measureText(line);
            // breakText counts the characters that fit in contentWidth. When the text is wider and
            // more than 2 fit, fitCount - 1 are kept plus an ellipsis, so 10 fitting gives 9
            // characters plus "…".
            int fitCount = textPaint.breakText(line, true, contentWidth, null);
            if (textWidth > contentWidth && fitCount > 2)
            {
                line = (new StringBuilder()).append(line.substring(0, fitCount - 1)).append("\u2026").toString();
            }
            // Drawn at the fixed point from setTextConfig; per Canvas.drawText, y is the baseline.
            canvas.drawText(line, textPosition.x, textPosition.y, textPaint);
        }
    }

    /**
     * position is the text line position and paint its paint. highlight is used for highlighting
     * and anchor is stored as the anchor.
     */
    public void setTextConfig(boolean selectable, LayoutView layoutView, Paint paint, Point position, Paint highlight, Point anchor)
    {
        // Only the references are stored, so later changes the caller makes to these paints or
        // points show up in drawing.
        this.selectable = selectable;
        this.layoutView = layoutView;
        textPaint = paint;
        highlightPaint = highlight;
        anchorPoint = anchor;
        textPosition = position;
    }

    public ProgressRenderer getRenderer()
    {
        // This is the static renderer created by the most recently constructed PageDrawer.
        return sharedRenderer;
    }

    public synchronized void drawTextSelection(Canvas canvas)
    {
        // Does nothing until setTextConfig has supplied a layout view.
        if (layoutView != null)
        {
            layoutView.drawTextSelector(canvas);
        }
    }

    /**
     * Unlike drawPage, this draws no background and has no null check, so page must not be
     * null.
     */
    public synchronized void drawPageWithAnnotations(Canvas canvas, PageEntry page)
    {
        MebPageEntry entry = page.getEntry();
        layoutView.drawPage(canvas, entry);
        // Annotations come from the page entry itself, not from a list supplied by the caller.
        drawAnnotations(canvas, entry, entry.getExtraAnnotations());
    }

    private static ProgressRenderer sharedRenderer;
    private Bitmap bitmap;
    /**
     * Destination for the background bitmap, rebuilt to page size by setLayoutBounds.
     */
    private Rect bitmapDestRect;
    /**
     * Covers the whole of the last non-null bitmap passed to setBitmap.
     */
    private Rect bitmapSrcRect;
    private int backgroundColor;
    private Point anchorPoint;
    private float contentHeight;
    /**
     * Page width minus the left and right margins; this is the width limit for the text line.
     */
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
