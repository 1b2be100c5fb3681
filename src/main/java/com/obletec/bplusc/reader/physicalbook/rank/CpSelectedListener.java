package com.obletec.bplusc.reader.physicalbook.rank;

import android.view.View;
import android.widget.AdapterView;

/**
 * A content provider picked: its standards and periods fill the other spinners and its rank is shown.
 */
class CpSelectedListener implements AdapterView.OnItemSelectedListener {
    final RankMainView view;

    CpSelectedListener(RankMainView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
        if (view.cpNames == null || position < 0 || position >= view.cpNames.size()) {
            return;
        }
        String selected = (String) view.cpNames.get(position);
        // Setting up the spinner selects its current entry again; that is no change.
        if (selected.equalsIgnoreCase(view.cpId)) {
            return;
        }
        view.pendingCpId = selected;
        view.rankMode = 1;
        view.refreshSelections();
        view.setupTypeSpinner();
        view.setupTimeSpinner();
        view.requestSpecifiedRank();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
