/*
 * Closes its ReaderDialog and opens BSRechargeView for a result, putting payment link type 4 and
 * BuyMonthticket.TAG under CONTINUE_SHARE_TAG into the intent.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.web.BSRechargeView;

class MonthticketRechargeListener implements View.OnClickListener {
    final BuyMonthticket monthticket;
    final ReaderDialog dialog;

    MonthticketRechargeListener(BuyMonthticket activity, ReaderDialog dialog) {
        monthticket = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(monthticket, BSRechargeView.class);
        intent.putExtra("PAYMENT_LINK_TYPE", 4);
        intent.putExtra("CONTINUE_SHARE_TAG",
            BuyMonthticket.TAG);
        // The activity, not the dialog, starts the screen, so the result with request code 0 comes
        // back to BuyMonthticket's onActivityResult.
        monthticket.startActivityForResult(intent, 0);
    }
}
