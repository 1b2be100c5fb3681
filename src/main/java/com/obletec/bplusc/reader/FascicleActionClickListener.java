/*
 * Click handler that closes its dialog first and then asks the FascicleList to start recharging,
 * so the dialog is gone before recharging begins.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class FascicleActionClickListener implements View.OnClickListener {

    final FascicleList fascicleList;

    private final ReaderDialog reDialog;

    FascicleActionClickListener(FascicleList fascicleList, ReaderDialog reDialog) {
        this.fascicleList = fascicleList;
        this.reDialog = reDialog;
    }

    @Override
    public void onClick(View v) {
        reDialog.dismiss();
        fascicleList.startRecharge();
    }

}
