package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * The finish dialog's recommended previous issue: once a user is logged in, the reader switches
 * to it.
 */
class PrevRecommendClickListener implements View.OnClickListener {
    final MagazineReader reader;

    PrevRecommendClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.finishDialog.dismiss();
        LoginHelper.checkLogin(reader, new ReaderDataLoadTask(reader));
    }
}
