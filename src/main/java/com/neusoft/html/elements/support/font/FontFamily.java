package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

/**
 * The font family name that FontFactory looks up.
 */
public class FontFamily extends FontAttribute {

    public FontFamily(String value) {
        super(Parameter.FONT_FAMILY, value);
    }
}
