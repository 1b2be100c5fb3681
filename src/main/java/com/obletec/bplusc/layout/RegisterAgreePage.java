package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.webkit.WebView;

import com.obletec.bplusc.app.CMActivity;

/**
 * The user agreement a new account accepts, the page agreement.html shipped in the assets.
 */
public class RegisterAgreePage extends CMActivity {

    /** The agreement's page in the assets. */
    static final String AGREEMENT_PAGE = "file:///android_asset/agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        page.loadUrl(AGREEMENT_PAGE);
        setContentView(page);
    }
}
