/*
 * Click handler for the side-flip control. While the bookshelf is visible it logs a tracking event
 * and reloads the shelf data, and in every case it then toggles the main-screen popup.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class BookshelfSideflipClickListener implements View.OnClickListener {
    
    final LocalMainActivity activity;
    
    BookshelfSideflipClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (activity.isBookShelfShown()) {
            // The event name is stored in the activity's titleOne and titleTwo fields before
            // tracking, so the activity keeps the last event sent.
            activity.titleOne="sideflip_from_bs";
            activity.titleTwo="";
            activity.startTrackOnEvent(activity.titleOne,activity.titleTwo);
            activity.getBookShelf().refreshData();
        }

        activity.mainScreenPopup.toggle();
    }
    
}
