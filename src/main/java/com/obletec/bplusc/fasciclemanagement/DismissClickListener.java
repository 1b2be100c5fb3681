/*
 * Closes the given ReaderDialog when the button it is attached to is clicked; FascicleManagerView
 * uses it as the cancel button of the lost-file dialog.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissClickListener implements View.OnClickListener
{
    final FascicleManagerView owner;

    final ReaderDialog dialog;

    DismissClickListener(FascicleManagerView fasciclemanagerview, ReaderDialog readerdialog)
    {
        owner = fasciclemanagerview;
        dialog = readerdialog;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
