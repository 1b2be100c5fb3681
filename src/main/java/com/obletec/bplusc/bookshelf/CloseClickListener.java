/*
 * Handles the close view: logs the event, hides the strip and removes the entry at currentIndex
 * from the shared list, leaving currentIndex unchanged; removal happens only while the index lies
 * within the list.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final BookshelfAdvertiser owner;

    CloseClickListener(BookshelfAdvertiser bookshelfadvertiser) {
        super();
        owner = bookshelfadvertiser;
    }

    public void onClick(View v) {
        owner.reportEvent("bs_market_close", "");
        owner.adView.setVisibility(View.GONE);
        if (owner.recommendList != null && !owner.recommendList.isEmpty()
                && owner.currentIndex < owner.recommendList.size()) {
            owner.recommendList.remove(owner.currentIndex);
        }
    }

}
