/*
 * Closes the exit prompt if one is shown, then saves the book to the shelf. Only after the save
 * does it go back to the last view.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 退出提示框的“加入书架”：保存到书架后离开。
 */
class AddToShelfConfirmListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    AddToShelfConfirmListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.exitDialog != null) {
            activity.exitDialog.dismiss();
        }
        activity.saveShelfNow();
        activity.backToLastView();
    }
}
