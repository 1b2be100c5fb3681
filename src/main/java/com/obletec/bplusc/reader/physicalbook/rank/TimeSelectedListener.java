package com.obletec.bplusc.reader.physicalbook.rank;

import android.view.View;
import android.widget.AdapterView;

/**
 * A rank period picked: the rank for that period is shown.
 */
class TimeSelectedListener implements AdapterView.OnItemSelectedListener {
    final RankMainView view;

    TimeSelectedListener(RankMainView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
        if (view.timeNames == null || position < 0 || position >= view.timeNames.size()) {
            return;
        }
        String selected = (String) view.timeNames.get(position);
        // Setting up the spinner selects its current entry again; that is no change.
        if (selected.equalsIgnoreCase(view.rankType)) {
            return;
        }
        view.pendingRankType = selected;
        view.rankMode = 3;
        view.refreshSelections();
        view.requestSpecifiedRank();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
