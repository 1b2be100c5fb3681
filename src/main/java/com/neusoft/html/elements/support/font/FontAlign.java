package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.attributes.PositionType;

/**
 * The text alignment of a block's lines.
 */
public class FontAlign extends FontAttribute {

    public FontAlign(PositionType value) {
        super(Parameter.TEXT_ALIGN, value);
    }
}
