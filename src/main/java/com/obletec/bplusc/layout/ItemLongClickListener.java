package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The user accepts the text-message charge: the message composer opens to send the password
 * request.
 */
class ItemLongClickListener implements View.OnClickListener {
    final WLanRegister register;
    final ReaderDialog dialog;

    ItemLongClickListener(WLanRegister register, ReaderDialog dialog) {
        this.register = register;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        register.sendSmsTo(register.smsNumber);
    }
}
