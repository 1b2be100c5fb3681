package com.neusoft.html.elements.support.attributes;

import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.font.FontAttribute;

/**
 * Four margins. In a layout context they are multiples of the base font size (block margins);
 * as a page margin they are pixels.
 */
public class Margin extends FontAttribute {

	public float left;

	public float top;

	public float right;

	public float bottom;

	public Margin(float left, float top, float right, float bottom) {
		super(Parameter.BLOCK_RELATIVE_MARGIN);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
