package com.obletec.bplusc.reader.physicalbook.rank;

import android.view.View;
import android.widget.AdapterView;

/**
 * A rank standard picked: the rank by that standard is shown.
 */
class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final RankMainView view;

    TypeSelectedListener(RankMainView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
        if (view.typeNames == null || position < 0 || position >= view.typeNames.size()) {
            return;
        }
        String selected = (String) view.typeNames.get(position);
        // Setting up the spinner selects its current entry again; that is no change.
        if (selected.equalsIgnoreCase(view.rankStandardId)) {
            return;
        }
        view.pendingRankStandardId = selected;
        view.rankMode = 2;
        view.refreshSelections();
        view.requestSpecifiedRank();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
