package com.obletec.bplusc.reader.physicalbook.rank;

import android.view.View;

/**
 * The "more" row under the rank list: loads the next page.
 */
class MoreClickListener implements View.OnClickListener {
    final RankMainView view;

    MoreClickListener(RankMainView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.requestNextPage();
    }
}
