/*
 * Closes a ReaderDialog and sets BuyMonthticket.mResultCode to true, which MonthticketPurchaseTask
 * later reads to send request type 1 without a ticket code.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class MonthticketCancelListener implements View.OnClickListener {
    final BuyMonthticket monthticket;
    final ReaderDialog dialog;

    MonthticketCancelListener(BuyMonthticket activity, ReaderDialog dialog) {
        monthticket = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        monthticket.mResultCode = true;
    }
}
