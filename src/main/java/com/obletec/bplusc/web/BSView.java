package com.obletec.bplusc.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The browser page under the name the share and bind screens open it by: the BSRechargeView
 * page (LOADING_URL_TAG the address, CONTINUE_SHARE_TAG and BIND_FROM_TAG where it came from).
 * A share handed on without an address (CONTENT_TAG, CONTENT_ID_TAG, WEIBO_LIST_TAG) shows the
 * store's share page for it.
 */
public class BSView extends BSRechargeView {

    /** The store's share page (the one ShareWebPage posts to). */
    static final String SHARE_PAGE_URL = "http://wap.books.example/bbc/p/share.jsp?vt=3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra("LOADING_URL_TAG") == null) {
            intent.putExtra("LOADING_URL_TAG", SHARE_PAGE_URL + "&backurl=client&contentid="
                    + Uri.encode(intent.getStringExtra("CONTENT_ID_TAG")) + "&weibo="
                    + Uri.encode(intent.getStringExtra("WEIBO_LIST_TAG")) + "&content="
                    + Uri.encode(intent.getStringExtra("CONTENT_TAG")));
        }
        intent.putExtra("DIRECT_LOADING_TAG", true);
        super.onCreate(savedInstanceState);
    }
}
