/*
 * Holds one Parameter key with a float value, stored boxed as a Float in the inherited value.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

public class CommonFloatAttribute extends FontAttribute {
    
    public CommonFloatAttribute(Parameter name, float size) {
        super();
        mKey = name;
        mValue = size;
    }
}
