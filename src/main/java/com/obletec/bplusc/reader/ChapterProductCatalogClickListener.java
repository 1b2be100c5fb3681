/*
 * Closes the dialog and sends the user to recharge via goToRecharge(). Unlike the cancel and
 * dismiss listeners, it leaves buttonClickPending unchanged.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class ChapterProductCatalogClickListener implements android.view.View.OnClickListener {
    final ChapterProductRichInfo info;
    final ReaderDialog dialog;

    ChapterProductCatalogClickListener(ChapterProductRichInfo info,ReaderDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        info.goToRecharge();
    }
}
