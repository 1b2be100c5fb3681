/*
 * Leaves nothing itself; the exit prompt decides, for instance AddToShelfConfirmListener, which
 * saves to the shelf first.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 听书界面返回按钮：先询问是否加入书架，再离开。
 */
class BackClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    BackClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showExitDialog();
    }
}
