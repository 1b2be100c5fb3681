/*
 * Switches the main screen to the bookshelf when its tab is clicked: the tab bars are
 * re-highlighted, the content area is cleared, and the shared bookshelf view is added back and
 * resumed.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class BookshelfTabClickListener implements View.OnClickListener {

    final LocalMainActivity activity;

    BookshelfTabClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if the bookshelf is already shown or if refreshSkinIfChanged returns
        // true.
        if (!activity.isBookShelfShown()
                && !activity.refreshSkinIfChanged()) {
            activity.bookShelfTab.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.tab_select_bar));
            activity.newsPaperTab.setBackgroundDrawable(null);
            activity.contentLayout.removeAllViews();
            activity.contentLayout.addView(activity.getBookShelf());
            activity.getBookShelf().onResume();
        }
    }

}
