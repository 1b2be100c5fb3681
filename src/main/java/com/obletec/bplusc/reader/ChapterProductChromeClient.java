/*
 * A WebChromeClient that overrides nothing and only keeps a reference to the product screen.
 */
package com.obletec.bplusc.reader;

import android.webkit.WebChromeClient;

class ChapterProductChromeClient extends WebChromeClient {

    final ChapterProductRichInfo info;

    ChapterProductChromeClient(ChapterProductRichInfo info) {
        super();
        this.info = info;
    }
}
