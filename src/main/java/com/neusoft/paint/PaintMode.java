package com.neusoft.paint;

/**
 * How a FontPaint is used; every paint of the layout is a common text paint.
 */
public enum PaintMode {
	COMMON
}
