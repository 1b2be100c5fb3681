/*
 * Handles the download choice in a purchase dialog. It closes the dialog, then checks the network
 * switch. If the check passes, it starts a content download when contentType is "4" (otherwise it
 * shows the progress dialog) and then requests catalog payment. If the check fails, it shows the
 * disconnect dialog tagged requestIsFromCommonCatalog.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.reader.ui.ReaderDialog;

class ChapterProductDownloadClickListener implements android.view.View.OnClickListener {
    final ChapterProductRichInfo info;
    final ReaderDialog dialog;

    ChapterProductDownloadClickListener(ChapterProductRichInfo info,ReaderDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        PhoneStateManager phoneStateManager = PhoneStateManager.getInstance(info.context);
        if(phoneStateManager.checkNetworkSwitch()) {
            if (info.contentType.equalsIgnoreCase("4")) {
                DownloadContentController.instance(info).startDownload();
            } else {
                if (info.progressDialog != null) {
                    if (!info.progressDialog.isShowing()) {
                        info.progressDialog.show();
                    }
                }
            }
            // Value 1 marks the common catalog case; ChapterProductResendCallback sets the same
            // value for this listener's disconnect tag.
            info.pendingAction = 1;
            info.requestCatalogPay();
        } else {
            info.showDisconnectDialog("requestIsFromCommonCatalog");
        }
    }
}
