package com.obletec.bplusc.reader.pdf;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.pdf.toolbar.ToolbarButtonListener;

/**
 * Forwards the brightness panel's LIGHTUP and LIGHTDOWN taps to the activity unchanged.
 */
class ToolbarButtonBridge implements ToolbarButtonListener {
    final PDFMainActivity activity;

    ToolbarButtonBridge(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onToolbarAction(ReaderButton button) {
        activity.changeBrightness(button);
    }
}
