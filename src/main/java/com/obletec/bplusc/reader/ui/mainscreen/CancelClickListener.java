package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/** The shared cancel button stops the page's loading: the hints and the button go. */
class CancelClickListener implements View.OnClickListener {

    final MainScreenBaseView page;

    CancelClickListener(MainScreenBaseView page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.hideLoadingHint();
        page.hideLogionLoadingHintView();
        page.hideCancelView();
    }
}
