package com.obletec.bplusc.presenter.model;

/** A store catalog the book reader was opened from; the reader only keeps a reference to it. */
public class CatalogInfo {
}
