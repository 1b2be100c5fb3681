package com.obletec.bplusc.fasciclemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.beldetix.client.R;

/**
 * Handles messages for FascicleManagerView; only what 20 is acted on, and every other message is
 * ignored.
 */
class FascicleMessageHandler extends Handler {
    final FascicleManagerView this$0;

    FascicleMessageHandler(FascicleManagerView this$02) {
        this.this$0 = this$02;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20:
                if (this.this$0.floatingPanel != null && this.this$0.floatingPanel.isShowing()) {
                    this.this$0.floatingPanel.dismiss();
                }
                // A missing "success" flag reads as false, so it counts as a failure.
                if (!msg.getData().getBoolean("success")) {
                    this.this$0.downloadCount++;
                }
                if (this.this$0.downloadsStarted && this.this$0.downloadCount > 0) {
                    Toast.makeText(this.this$0.context, this.this$0.getResources().getString(R.string.have_unorder_book), 1).show();
                    // Cleared so the toast shows once per batch, however many more failures
                    // arrive.
                    this.this$0.downloadsStarted = false;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
