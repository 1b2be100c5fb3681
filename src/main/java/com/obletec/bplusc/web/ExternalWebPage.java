package com.obletec.bplusc.web;

import android.os.Bundle;

/**
 * A page outside the store (LOADING_URL_TAG its address), shown in the browser page without the
 * client's token and headers.
 */
public class ExternalWebPage extends BSRechargeView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("DIRECT_LOADING_TAG", true);
        super.onCreate(savedInstanceState);
    }
}
