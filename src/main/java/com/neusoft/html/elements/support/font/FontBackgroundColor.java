package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * The background colour behind text, as an ARGB int.
 */
public class FontBackgroundColor extends FontAttribute {

    public FontBackgroundColor(int value) {
        super(Parameter.FONT_BACKGROUND_COLOR, value);
    }
}
