/*
 * Click listener that first dismisses the dialog's read-again dialog and then calls the activity's
 * replay-chapter method.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class DismissAndInvokeListener implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        dialog.readAgainDialog.dismiss();
        activity.onReplayChapter();
    }

    final ListeningBookDialog dialog;
    final ListeningBookActivity activity;

    DismissAndInvokeListener(ListeningBookDialog dialog, ListeningBookActivity activity)
    {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }
}
