/*
 * Handles the two buttons of the month-ticket dialog. Buy opens the purchase screen with the
 * content id, book id and price text, then closes the dialog. Cancel only closes the dialog.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.BuyTicketCallback;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;

class MonthTicketDialogCallback implements BuyTicketCallback {
	final BookReader reader;
	final NeedBuyMonthTicketDialog dialog;

	MonthTicketDialogCallback(BookReader reader, NeedBuyMonthTicketDialog dialog) {
		this.reader = reader;
		this.dialog = dialog;
	}

	@Override
	public void onBuyClick() {
		// The buy screen receives the content id, bookId under TICKETCODE and ticketPriceDesc under
		// PRICEDESC.
		Intent intent = new Intent(reader, BuyMonthticket.class);
		intent.putExtra("CONTENT_ID_TAG", reader.contentId);
		intent.putExtra("TICKETCODE", reader.bookId);
		intent.putExtra("PRICEDESC", reader.ticketPriceDesc);

		// The purchase screen's result comes back to the reader under request code 527. The dialog
		// is dismissed only after the launch.
		reader.startActivityForResult(intent, 527);

		dialog.dismiss();
	}

	@Override
	public void onCancelClick() {
		dialog.dismiss();
	}
}
