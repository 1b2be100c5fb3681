/*
 * Draws a single character with the paint it was built with, at a caller-given position plus
 * stored offsets. The baseline sits at dy + yOffset + fontHeight - descent, so the descent fits
 * inside the line box; e.g. height 20 and descent 5 puts it 15 below the top. The paint argument
 * is ignored.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.neusoft.paint.PaintAttributes;

/**
 * 
 * <功能概述> 字符的封装对象,简单同PAINT一起
 */
public class FontObject implements GraphicsObject {

    PaintAttributes paint;
    
    char font;
    
    float ascent;
    float descent;
    float fontHeight;
    /**
     * Package-visible and 0 unless another class in this package sets them.
     */
    float xOffset;
    float yOffset;

    public FontObject(char font, float ascent, float descent, float fontHeight, PaintAttributes paint) {
        this.font = font;
        this.paint = paint;
        this.ascent = ascent;
        this.descent = descent;
        this.fontHeight = fontHeight;
    }

    @Override
    public void paint(float dx, float dy, Canvas canvas, PaintAttributes paint) {
        canvas.drawText(String.valueOf(font), dx + xOffset, dy + yOffset + fontHeight - descent, (Paint) this.paint);
    }

    @Override
    public void clear() {
        // After this, paint() passes a null paint to drawText.
        paint = null;
    }

    public char fakeFont() {
        return font;
    }

}
