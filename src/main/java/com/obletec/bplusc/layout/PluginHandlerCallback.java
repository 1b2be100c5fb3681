package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user declines the text-message charge: the dialog closes and nothing is sent.
 */
class PluginHandlerCallback implements View.OnClickListener {
    final WLanRegister register;
    final ReaderDialog dialog;

    PluginHandlerCallback(WLanRegister register, ReaderDialog dialog) {
        this.register = register;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
