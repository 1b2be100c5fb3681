/*
 * Wraps one boolean as a font attribute filed under Parameter.FONT_STYLE.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * Whether text is italic.
 */
public class FontStyle extends FontAttribute {

    public FontStyle(boolean value) {
        super(Parameter.FONT_STYLE, value);
    }
}
