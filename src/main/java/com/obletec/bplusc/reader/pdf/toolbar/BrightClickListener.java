package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * Forwards the tapped button's tag. Taps are dropped while no listener is set.
 */
class BrightClickListener implements  View.OnClickListener {
    final BrightSettingView engine;

    BrightClickListener (BrightSettingView view) {
        engine = view;
    }

    @Override
    public void onClick(View v) {
        if (null != engine.listener) {
            engine.listener.onToolbarAction((ReaderButton)v.getTag());
        }       
    }
};
