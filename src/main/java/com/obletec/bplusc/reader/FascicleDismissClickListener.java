/*
 * Click listener that dismisses its ReaderDialog and nothing more; onClick does not use the stored
 * FascicleList reference.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class FascicleDismissClickListener implements View.OnClickListener {

    final FascicleList fascicleList;

    private final ReaderDialog readerDialog;

    FascicleDismissClickListener(FascicleList fascicleList, ReaderDialog readerDialog) {
        this.fascicleList = fascicleList;
        this.readerDialog = readerDialog;
    }

    @Override
    public void onClick(View v) {
        readerDialog.dismiss();
    }
}
