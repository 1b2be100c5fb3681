/*
 * Handles the prepay choice. If the network switch check passes, it shows the progress dialog when
 * not already showing, sets pendingAction 2 and requests catalog payment. Otherwise it shows the
 * disconnect dialog tagged requestIsFromPrepayCatalog. In both cases the dialog is dismissed last.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.reader.ui.ReaderDialog;

class ChapterProductPrepayClickListener implements android.view.View.OnClickListener {
    final ChapterProductRichInfo info;
    final ReaderDialog dialog;

    ChapterProductPrepayClickListener(ChapterProductRichInfo info,ReaderDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PhoneStateManager phoneStateManager = PhoneStateManager.getInstance(info.context);
        if(phoneStateManager.checkNetworkSwitch()){
            if (info.progressDialog != null) {
                if (!info.progressDialog.isShowing()) {
                    info.progressDialog.show();
                }
            }
            info.pendingAction = 2;
            info.requestCatalogPay();
        } else {
            info.showDisconnectDialog("requestIsFromPrepayCatalog");
        }
        dialog.dismiss();
    }
}
