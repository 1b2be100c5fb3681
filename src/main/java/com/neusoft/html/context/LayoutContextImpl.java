/*
 * Holds the layout parameters as a map from Parameter to FontAttribute, filled with defaults
 * whenever an instance is made. getParameter reads one entry, and setParameter overwrites it and
 * returns the same context so calls can be chained. Elements keep the context object they are
 * given rather than a copy (see AbsHtmlElement.applyStyleAttributes), so a setParameter call is
 * seen by every holder of that instance.
 */
package com.neusoft.html.context;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.font.CommonFloatAttribute;
import com.neusoft.html.elements.support.font.FontAlign;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontBackgroundColor;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.elements.support.font.FontDecoration;
import com.neusoft.html.elements.support.font.FontFamily;
import com.neusoft.html.elements.support.font.FontStyle;
import com.neusoft.html.elements.support.font.FontWeight;

import java.util.Map;
import java.util.TreeMap;

public class LayoutContextImpl implements LayoutContext {

	/**
	 * A TreeMap orders the enum keys by their declaration order and holds at most one attribute
	 * per Parameter.
	 */
	private Map mParamters = new TreeMap();

	{
		mParamters.put(Parameter.LAYOUT_WIDTH, new CommonFloatAttribute(
				Parameter.LAYOUT_WIDTH, 480.0f));

		mParamters.put(Parameter.LAYOUT_HEIGHT, new CommonFloatAttribute(
				Parameter.LAYOUT_HEIGHT, 854.0f));

		mParamters.put(Parameter.BASE_FONT_SIZE, new CommonFloatAttribute(
				Parameter.BASE_FONT_SIZE, 24.0f));

		mParamters.put(Parameter.BASE_FONT_HEIGHT, new CommonFloatAttribute(
				Parameter.BASE_FONT_HEIGHT, 24.0f));

		mParamters.put(Parameter.BASE_LINE_RELATIVE_HEIGHT,
				new CommonFloatAttribute(Parameter.BASE_LINE_RELATIVE_HEIGHT,
						1.5f));

		mParamters.put(Parameter.FONT_RELATIVE_SIZE, new CommonFloatAttribute(
				Parameter.FONT_RELATIVE_SIZE, 1.0f));

		mParamters.put(Parameter.LINE_RELATIVE_HEIGHT,
				new CommonFloatAttribute(Parameter.LINE_RELATIVE_HEIGHT, 1.0f));
		
		// FONT_COLOR is documented as ARGB, so 0xFF000000 means full alpha with all colour
		// channels at zero, which is opaque black.
		mParamters.put(Parameter.FONT_COLOR, new FontColor(0xFF000000));
		
		mParamters.put(Parameter.FONT_BACKGROUND_COLOR, new FontBackgroundColor(0));
		
		mParamters.put(Parameter.FONT_FAMILY, new FontFamily("normal"));
		
		mParamters.put(Parameter.FONT_STYLE, new FontStyle(false));
		
		mParamters.put(Parameter.FONT_WEIGHT, new FontWeight(false));
	
		mParamters.put(Parameter.FONT_DECORATION, new FontDecoration(false));

		mParamters.put(Parameter.TEXT_RELATIVE_INDENT, new CommonFloatAttribute(Parameter.TEXT_RELATIVE_INDENT, 2f));
		
		mParamters.put(Parameter.BLOCK_RELATIVE_MARGIN, new Margin(0.0f, 0.0f, 0.0f, 0.0f));
		
		mParamters.put(Parameter.TEXT_ALIGN, new FontAlign(PositionType.NORMAL));
		
		mParamters.put(Parameter.BODY_RELATIVE_MARGIN, new Margin(0.0f, 0.0f, 0.0f, 0.0f));
	}

	@Override
	public FontAttribute getParameter(Parameter parameter) {
		// TEXT_PAINT gets no default above, so this returns null for it until setParameter stores
		// a value.
		return (FontAttribute) this.mParamters.get(parameter);
	}

	@Override
	public LayoutContext setParameter(Parameter parameter,
			FontAttribute attribute) {
		this.mParamters.put(parameter, attribute);
		return this;
	}

}
