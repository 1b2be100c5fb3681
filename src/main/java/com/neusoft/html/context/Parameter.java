/*
 * Keys of a LayoutContext. LayoutContextImpl seeds a default for every key except TEXT_PAINT,
 * which stays unset until it is assigned.
 */
package com.neusoft.html.context;

public enum Parameter {
	BODY_RELATIVE_MARGIN,
	TEXT_PAINT,
	BASE_FONT_SIZE,
	
	BASE_FONT_HEIGHT,

	BASE_LINE_RELATIVE_HEIGHT,

	LINE_RELATIVE_HEIGHT,
	
	FONT_RELATIVE_SIZE,
	
	/**
	 * ARGB 
	 */
	FONT_COLOR, 
	
	FONT_BACKGROUND_COLOR,
	
	FONT_FAMILY,
	
	FONT_STYLE,
	
	FONT_WEIGHT,
	
	FONT_DECORATION,
	
	LAYOUT_HEIGHT,

	LAYOUT_WIDTH,

	TEXT_RELATIVE_INDENT,
	
	BLOCK_RELATIVE_MARGIN,
	
	TEXT_ALIGN,
	

	
}
