/*
 * Click listener that asks the activity to replay offline and only then dismisses the dialog's
 * read-again question dialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 关闭弹出框
 *
 */
class DismissAfterFirstActionListener implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        activity.onReplayOffline();
        dialog.readAgainQuestionDialog.dismiss();
    }

    final ListeningBookDialog dialog;
    final ListeningBookActivity activity;

    DismissAfterFirstActionListener(ListeningBookDialog dialog, ListeningBookActivity activity)
    {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }
}
