package com.obletec.bplusc.reader.mag;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.BuyTicketCallback;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;

/**
 * The monthly ticket dialog: "buy" opens the ticket purchase screen for the magazine, with the
 * ticket's product id and digest; either choice closes the dialog.
 */
class TicketSelectListener implements BuyTicketCallback {
    final MagazineReader reader;
    final String productId;
    final String digestKey;
    final NeedBuyMonthTicketDialog dialog;

    TicketSelectListener(MagazineReader reader, String productId, String digestKey,
            NeedBuyMonthTicketDialog dialog) {
        this.reader = reader;
        this.productId = productId;
        this.digestKey = digestKey;
        this.dialog = dialog;
    }

    @Override
    public void onBuyClick() {
        Intent intent = new Intent(reader, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("TICKETCODE", productId);
        intent.putExtra("PRICEDESC", digestKey);
        reader.startActivityForResult(intent, 527);
        dialog.dismiss();
    }

    @Override
    public void onCancelClick() {
        dialog.dismiss();
    }
}
