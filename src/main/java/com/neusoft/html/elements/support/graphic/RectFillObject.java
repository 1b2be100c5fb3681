/*
 * Fills a solid rectangle whose edges are stored relative to the point passed to paint, in the
 * colour given at construction.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.paint.PaintAttributes;

public class RectFillObject implements GraphicsObject{
    private float mLeft,mTop,mRight,mBottom;
    private int mColor;

    public RectFillObject(float left, float top, float right, float bottom,int color){
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mColor = color;
    }
    @Override
    public void clear() {

    }

    public char fakeFont() {
        return 0;
    }

    @Override
    public void paint(float x, float y, Canvas c, PaintAttributes attr) {
        // attr must actually be a Paint; its style and colour are changed in place, so later users
        // of the same object see FILL and this colour.
        Paint p = (Paint)attr;
        p.setStyle(Paint.Style.FILL);
        p.setColor(mColor);
        c.drawRect(x + mLeft, y + mTop, x + mRight, y + mBottom, p);
    }
}
