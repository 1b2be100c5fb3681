package com.obletec.bplusc.reader.physicalbook.rank;

import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;

/**
 * The rank page's loading hint: cancelling it stops waiting; after an error the ranks are asked
 * for again.
 */
class RankErrorCallback implements ErrorCallback {
    final RankMainView view;

    RankErrorCallback(RankMainView view) {
        this.view = view;
    }

    @Override
    public void onCancel() {
        view.loading = false;
        view.appending = false;
        view.setContentLoading(false);
    }

    @Override
    public void onError() {
        view.sendRequest();
    }
}
