/*
 * Click handler for BrightSettingView's two buttons. It forwards the clicked view's ReaderButton
 * tag, LIGHTUP or LIGHTDOWN, to the view's ToolbarButtonListener, and does nothing while none is
 * set.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

class BrightClickListener implements  View.OnClickListener {
    final BrightSettingView brightView;

    BrightClickListener (BrightSettingView view) {
        brightView = view;
    }

    @Override
    public void onClick(View v) {
        if (null != brightView.listener) {
            brightView.listener.onToolbarAction((ReaderButton)v.getTag());
        }       
    }
};
