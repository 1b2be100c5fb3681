package com.obletec.bplusc.login;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.BindPaymentNumber;

/**
 * The reminder's bind button: opens the page that binds a phone number to the account; the
 * reminder reports to its caller when that page returns.
 */
class KindlyRemindBindListener implements View.OnClickListener {
    final KindlyRemindDialog dialog;

    KindlyRemindBindListener(KindlyRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.startActivityForResult(new Intent(dialog, BindPaymentNumber.class), 0);
    }
}
