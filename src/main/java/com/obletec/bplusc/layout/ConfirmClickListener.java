package com.obletec.bplusc.layout;

import android.view.View;

/**
 * The retrieval page's confirm button: asks the server for the account's security question.
 */
class ConfirmClickListener implements View.OnClickListener {
    final NonMobileUserRetrievePassword page;

    ConfirmClickListener(NonMobileUserRetrievePassword page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.requestReset();
    }
}
