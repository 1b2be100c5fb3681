/*
 * Click listener that only dismisses the dialog it was built with; onClick never reads the
 * FascicleList it stores.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 点击后关闭对话框
 */
class DismissClickListener2 implements View.OnClickListener {

    final FascicleList fascicleList;

    private final ReaderDialog dialog;

    DismissClickListener2(FascicleList fascicleList, ReaderDialog dialog) {
        this.fascicleList = fascicleList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
