/*
 * Cancel callback for the rich reader: marks the page unloaded, then closes the reader if the
 * first load was cancelled, and otherwise only stops the web view loading.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.view.CancelListener;

class RichReaderCancelListener implements CancelListener {
    final MnPaperRichReader reader;

    RichReaderCancelListener(MnPaperRichReader reader) {
        this.reader = reader;
    }

    @Override
    public void cancel() {
        reader.setPageLoaded(false);
        if (this.reader.firstLoad)
            reader.finish();
        else
            reader.webView.stopLoading();
    }
}
