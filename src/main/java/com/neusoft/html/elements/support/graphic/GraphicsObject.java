/*
 * Contract for drawable items: paint() draws at a position with a paint, and clear() releases what
 * the item holds.
 */
package com.neusoft.html.elements.support.graphic;

import android.graphics.Canvas;

import com.neusoft.paint.PaintAttributes;

/**
 * 
 * <功能概述> 绘制图形的对象
 */
public interface GraphicsObject {
    public void paint(float x, float y, Canvas canvas, PaintAttributes paint);

    public void clear();
}
