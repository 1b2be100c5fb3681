/*
 * Click listener that dismisses the read-again dialog and then calls the activity's back-end
 * handler, in that order.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class DismissAndRefreshListener implements android.view.View.OnClickListener
{

    public void onClick(View v)
    {
        dialog.readAgainDialog.dismiss();
        activity.onBackEnd();
    }

    final ListeningBookDialog dialog;
    final ListeningBookActivity activity;

    DismissAndRefreshListener(ListeningBookDialog dialog, ListeningBookActivity activity)
    {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }
}
