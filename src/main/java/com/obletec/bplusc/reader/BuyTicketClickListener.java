/*
 * Handles the buy-ticket button of a chapter-list dialog: it closes the dialog, then opens
 * BuyMonthticket with the book's content id and the ticket title and subtitle as extras.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class BuyTicketClickListener implements View.OnClickListener {
    final BookChapterList chapterList;

    final ReaderDialog dialog;

    BuyTicketClickListener(BookChapterList chapterList,
            ReaderDialog dialog) {
        super();
        this.chapterList = chapterList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(BookChapterList.instance,BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", chapterList.contentId);
        intent.putExtra("TICKETCODE", chapterList.ticketTitle);
        intent.putExtra("PRICEDESC", chapterList.ticketSubtitle);
        
        // The result comes back to the chapter list's onActivityResult tagged with request code
        // 527.
        chapterList.startActivityForResult(intent, 527);
    }
}
