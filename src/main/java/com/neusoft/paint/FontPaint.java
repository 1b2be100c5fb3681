/*
 * An Android TextPaint that implements PaintAttributes, remembering the last FontColor it was
 * given and passing the other settings to the paint. setFontColor expects the color's value to be
 * an Integer color, and applyTypeface expects a Typeface.
 */
package com.neusoft.paint;

import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.neusoft.html.elements.support.font.FontColor;

public class FontPaint extends TextPaint implements PaintAttributes {
	private PaintMode mode = PaintMode.COMMON;
	private FontColor fontColor;

	public FontPaint(int flags) {
		super(flags);
	}

	@Override
	public FontColor getFontColor() {
		return fontColor;
	}

	@Override
	public void setDensity(float d) {
		// density is TextPaint's public field used for density scaling.
		density = d;
	}

	@Override
	public void setStrokeSize(int size) {
		this.setStrokeWidth(size);
	}

	@Override
	public void setFontColor(FontColor fontColor) {
		this.fontColor = fontColor;
		// The stored FontColor is returned by getFontColor, while the paint itself only keeps the
		// unboxed int.
		this.setColor((Integer) fontColor.getValue());
	}

	@Override
	public void applyTypeface(Object typeface) {
		this.setTypeface((Typeface) typeface);
	}

	@Override
	public PathEffect setPathEffect(PathEffect effect) {
		return super.setPathEffect(effect);
	}

	@Override
	public void setStyle(Paint.Style style) {
		super.setStyle(style);
	}

}
