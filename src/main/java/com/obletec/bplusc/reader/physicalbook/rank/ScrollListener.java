package com.obletec.bplusc.reader.physicalbook.rank;

import android.widget.AbsListView;

/**
 * Lets an upward swipe load the next page only while the list is scrolled to its end.
 */
class ScrollListener implements AbsListView.OnScrollListener {
    final RankMainView view;

    ScrollListener(RankMainView view) {
        this.view = view;
    }

    @Override
    public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        view.pullEnabled = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView list, int scrollState) {
    }
}
