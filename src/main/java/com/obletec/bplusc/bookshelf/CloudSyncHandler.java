/*
 * Resets both option texts of the owning CloudSyncDialog to white on any message, whatever its
 * what value; the dialog schedules one shortly after each click.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class CloudSyncHandler extends Handler {
    final CloudSyncDialog dialog;

    CloudSyncHandler(CloudSyncDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        dialog.bakText.setTextColor(ThemeResources.getColor(R.color.white));
        dialog.syncText.setTextColor(ThemeResources.getColor(R.color.white));
    }

}
