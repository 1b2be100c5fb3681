/*
 * Handles messages posted for FascicleManagerView, acting only on code 20: it closes the floating
 * panel if it is showing, counts an unsuccessful result, and shows the have_unorder_book toast
 * once downloads have started and a failure has been counted.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beldetix.client.R;

class FascicleMessageHandler extends Handler {
    final FascicleManagerView owner;

    FascicleMessageHandler(FascicleManagerView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20:
                if (this.owner.floatingPanel != null && this.owner.floatingPanel.isShowing()) {
                    this.owner.floatingPanel.dismiss();
                }
                if (!msg.getData().getBoolean("success")) {
                    this.owner.downloadCount++;
                }
                // Clearing downloadsStarted limits the toast to once: later failures still raise
                // downloadCount but skip the toast until the flag is true again.
                if (this.owner.downloadsStarted && this.owner.downloadCount > 0) {
                    Toast.makeText(this.owner.context, this.owner.getResources().getString(R.string.have_unorder_book), Toast.LENGTH_LONG).show();
                    this.owner.downloadsStarted = false;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
