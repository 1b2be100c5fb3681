/*
 * The paint operations the text code uses to set fonts, colors and styles and to read metrics.
 * Several methods match Paint's own signatures, so a Paint subclass such as FontPaint satisfies
 * them by inheritance.
 */
package com.neusoft.paint;

import android.graphics.Paint;
import android.graphics.PathEffect;

import com.neusoft.html.elements.support.font.FontColor;

public interface PaintAttributes {
	public FontColor getFontColor();

	public void setDensity(float d);

	public void setStrokeSize(int size);

	public void setFontColor(FontColor fontColor);

	/**
	 * Takes Object so callers need no typeface type; FontPaint casts it to Typeface.
	 */
	public void applyTypeface(Object typeface);

	public Paint.FontMetrics getFontMetrics();

	public float getTextSize();

	public int getTextWidths(String str, float[] widths);

	public void setFakeBoldText(boolean fakeBoldText);

	public PathEffect setPathEffect(PathEffect effect);

	public void setStyle(Paint.Style style);

	public void setTextSize(float textSize);

	public void setTextSkewX(float textSkewX);

	public void setUnderlineText(boolean underLine);
}
