/*
 * Wraps one boolean as a font attribute filed under Parameter.FONT_WEIGHT.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * Whether text is bold.
 */
public class FontWeight extends FontAttribute {

    public FontWeight(boolean value) {
        super(Parameter.FONT_WEIGHT, value);
    }
}
