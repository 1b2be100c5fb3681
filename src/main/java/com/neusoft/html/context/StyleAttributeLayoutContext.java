package com.neusoft.html.context;

import com.neusoft.html.elements.support.font.FontAttribute;

import java.util.EnumMap;
import java.util.Map;

/**
 * A context that an element's own style attributes add to its parent's. Parameters set here hide
 * the parent's; all others are read through to the parent, which is never changed.
 */
public class StyleAttributeLayoutContext implements LayoutContext {

	private final LayoutContext mParent;

	private final Map mOwn = new EnumMap(Parameter.class);

	public StyleAttributeLayoutContext(LayoutContext parent) {
		mParent = parent;
	}

	@Override
	public FontAttribute getParameter(Parameter parameter) {
		if (mOwn.containsKey(parameter)) {
			return (FontAttribute) mOwn.get(parameter);
		}
		return mParent != null ? mParent.getParameter(parameter) : null;
	}

	@Override
	public LayoutContext setParameter(Parameter parameter, FontAttribute attribute) {
		mOwn.put(parameter, attribute);
		return this;
	}
}
