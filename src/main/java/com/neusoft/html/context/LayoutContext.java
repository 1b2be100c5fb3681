package com.neusoft.html.context;

import com.neusoft.html.elements.support.font.FontAttribute;

/**
 * The style parameters in force for a node: fonts, colours, sizes, margins and alignment, each
 * kept under its {@link Parameter}.
 */
public interface LayoutContext {

	FontAttribute getParameter(Parameter parameter);

	/**
	 * Stores the attribute and returns this context.
	 */
	LayoutContext setParameter(Parameter parameter, FontAttribute attribute);
}
