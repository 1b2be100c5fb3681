package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * The text colour, as an ARGB int.
 */
public class FontColor extends FontAttribute {

    public FontColor(int value) {
        super(Parameter.FONT_COLOR, value);
    }
}
