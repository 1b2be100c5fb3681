/*
 * Saves reading progress for an office document when a broadcast with the matching action arrives.
 * The PAGENUM and OFFICEPAGECOUNT extras are turned into a percentage by toPercent.
 * BookshelfManager then stores the page and the percentage under the FILEPATH extra.
 */
package com.obletec.bplusc.reader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.BookshelfManager;

import java.math.BigDecimal;

public class OfficeBroadCastReceiver extends BroadcastReceiver {
	/**
	 * Formats a/b as a percentage with one decimal, rounded half-even. For example, 2 of
	 * 8 gives "25.0%".
	 */
	private String toPercent(float a, float b) {
		// The division is done in float and the result then goes through BigDecimal for rounding.
		// For example, page 1 of 3 gives "33.3%".
		String percentStr = String.valueOf((a / b) * 100);
		BigDecimal bigDecimal = new BigDecimal(percentStr);
		return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_EVEN).toString() + '%';
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int numPages = intent.getIntExtra("OFFICEPAGECOUNT", 0);
		int page = intent.getIntExtra("PAGENUM", 1);
		String filePath = intent.getStringExtra("FILEPATH");
		// A zero page count skips saving, so toPercent is never given a zero divisor. A missing
		// PAGENUM counts as page 1.
		if (("office_broadcast_receivercom.beldetix.client").equals(action) && (0 != numPages)) {
			String progress = toPercent(page, numPages);
			// The page number is stored as text alongside the formatted percentage.
			BookshelfManager.getInstance(context).saveReadProgress(filePath, "", String.valueOf(page), progress);
		}

	}

}
