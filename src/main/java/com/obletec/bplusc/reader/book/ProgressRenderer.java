/*
 * Contract for drawing a progress status line: setters supply color, bounds, text paint, texts and
 * progress, and draw paints them on a canvas.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ProgressRenderer
{
    public void setColor(int color);

    public void setBounds(int width, int height, float left, float topMargin, float rightPadding, float bottomMargin);

    public void setPaint(Paint paint);

    public void setLeftText(String text);

    public void setProgress(int progress);

    public void setRightText(String text);

    public void setCenterText(String text);

    public void draw(Canvas canvas);
}
