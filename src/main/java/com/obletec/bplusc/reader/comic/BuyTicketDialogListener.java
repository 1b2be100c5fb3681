/*
 * Handles the two buttons of the month-ticket purchase dialog shown over the comic reader: buying
 * opens the purchase screen with the reader's content id, ticket code and price label, and either
 * button closes the dialog.
 */
package com.obletec.bplusc.reader.comic;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.BuyTicketCallback;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;

class BuyTicketDialogListener implements BuyTicketCallback {
    final ComicReader reader;
    final NeedBuyMonthTicketDialog dialog;

    BuyTicketDialogListener(ComicReader reader, NeedBuyMonthTicketDialog dialog) {
        super();
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onBuyClick() {
        Intent intent = new Intent(reader, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("TICKETCODE", reader.ticketLanguage);
        intent.putExtra("PRICEDESC", reader.ticketLabel);
        // Started for a result with request code 527, so the purchase screen's result returns to
        // the reader's activity under that code; the dialog closes only after the launch.
        reader.startActivityForResult(intent, 527);
        dialog.dismiss();
    }

    @Override
    public void onCancelClick() {
        dialog.dismiss();
    }
}
