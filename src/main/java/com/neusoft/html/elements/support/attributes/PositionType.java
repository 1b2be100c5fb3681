package com.neusoft.html.elements.support.attributes;

/**
 * Representing the PositionType style attribute of an HTML element
 */
public enum PositionType {
    /**
     * AttributeHelper maps text-align "left" here rather than to LEFT.
     */
    NORMAL,
    ABSOLUTE,
    FIXED,
    FLOAT,
    INLINE,
    BLOCK_LEFT,
    BLOCK_RIGHT,
    BLOCK_CENTER,
    FLOAT_LEFT,
    FLOAT_RIGHT,
    LEFT,
    RIGHT,
    CENTER
}
