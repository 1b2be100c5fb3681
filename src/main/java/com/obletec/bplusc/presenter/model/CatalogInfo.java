package com.obletec.bplusc.presenter.model;

public class CatalogInfo {
}
