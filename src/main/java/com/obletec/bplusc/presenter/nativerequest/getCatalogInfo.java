package com.obletec.bplusc.presenter.nativerequest;

/** The getCatalogInfo operation; each catalog's reply is cached apart, under its catalogId. */
public class getCatalogInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getSuffixKey() {
        return "catalogId";
    }
}
