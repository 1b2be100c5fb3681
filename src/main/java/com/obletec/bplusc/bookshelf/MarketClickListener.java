/*
 * On a tap of the strip, logs the click, opens SMS_wakeup with the entry's URL and a detail flag,
 * then calls markRead for the entry at currentIndex.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;

class MarketClickListener implements View.OnClickListener {

    final BookshelfAdvertiser owner;

    MarketClickListener(BookshelfAdvertiser bookshelfadvertiser) {
        super();
        owner = bookshelfadvertiser;
    }

    public void onClick(View v) {
        owner.reportEvent("bs_market_click", "");
        Intent intent = new Intent(owner.context, SMS_wakeup.class);
        intent.putExtra("jump_detailed_information", true);
        intent.putExtra("URL", owner.currentUrl);
        owner.context.startActivity(intent);
        owner.markRead();
    }

}
