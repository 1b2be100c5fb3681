package com.belratix.mandroid;

/**
 * Base of the library's entry classes.
 */
public abstract class TObject {
}
