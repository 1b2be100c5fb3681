/*
 * Base holder for a font setting: a Parameter key paired with an untyped Object value, so readers
 * must cast the value to the type the key implies.
 */
package com.neusoft.html.elements.support.font;

import com.neusoft.html.context.Parameter;

public abstract class FontAttribute {
    protected Parameter mKey;

    protected Object mValue;

    public FontAttribute() {
    }

    protected FontAttribute(Parameter key) {
        mKey = key;
    }

    protected FontAttribute(Parameter key, Object value) {
        mKey = key;
        mValue = value;
    }

    public Parameter getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    /**
     * Protected, so only subclasses and classes in this package can re-key an attribute after
     * construction.
     */
    protected void setkey(Parameter key) {
        mKey = key;
    }
}
