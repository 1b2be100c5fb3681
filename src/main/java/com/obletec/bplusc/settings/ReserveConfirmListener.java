package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * The brightness dialog's confirm button: keeps the brightness chosen on the seek bar.
 */
class ReserveConfirmListener implements View.OnClickListener {
    final SettingCustomer customer;
    final ReaderDialog dialog;

    ReserveConfirmListener(SettingCustomer customer, ReaderDialog dialog) {
        this.customer = customer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Stored as the level ReserveCancelListener and CMActivity restore.
        SeekBar bar = (SeekBar) customer.dialogHelper.getView();
        if (bar != null) {
            ReaderPreferences.setSettingNight(customer.dialogHelper.toBrightness(bar, bar.getProgress()));
            ReaderPreferences.commit();
        }
        dialog.dismiss();
    }
}
