/*
 * Routes the OK and cancel buttons of NeedBuyMonthTicketDialog to its ticketListener's buy and
 * cancel callbacks.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.beldetix.client.R;

class MonthTicketClickListener implements View.OnClickListener {
	final NeedBuyMonthTicketDialog ticketDialog;

	MonthTicketClickListener(NeedBuyMonthTicketDialog dialog) {
		ticketDialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Ids other than the two buttons fall through with no action.
		switch (view.getId()) {
			case R.id.monthticket_ok:
				// A dialog with no ticketListener ignores both buttons.
				if (ticketDialog.ticketListener != null) {
					ticketDialog.ticketListener.onBuyClick();
				}
				break;
			case R.id.monthticket_cancel:
				if (ticketDialog.ticketListener != null) {
					ticketDialog.ticketListener.onCancelClick();
				}
				break;
		}
	}
}
