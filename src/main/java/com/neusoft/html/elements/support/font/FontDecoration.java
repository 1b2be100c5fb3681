/*
 * Wraps one boolean as a font attribute stored under Parameter.FONT_DECORATION in a layout
 * context.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * Whether text is underlined.
 */
public class FontDecoration extends FontAttribute {

    public FontDecoration(boolean value) {
        super(Parameter.FONT_DECORATION, value);
    }
}
