/*
 * Click listener for the read-again question dialog that calls the activity's exit-end handler and
 * then dismisses that dialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class DismissAfterSecondActionListener implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        activity.onExitEnd();
        dialog.readAgainQuestionDialog.dismiss();
    }

    final ListeningBookDialog dialog;
    final ListeningBookActivity activity;

    DismissAfterSecondActionListener(ListeningBookDialog dialog, ListeningBookActivity activity)
    {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }
}
