package com.obletec.bplusc.presenter.model;

/** A product of the store; the book reader names the type but reads nothing from it. */
public class ProductInfo {
}
