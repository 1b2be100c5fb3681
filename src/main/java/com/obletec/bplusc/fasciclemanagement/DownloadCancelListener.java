/*
 * Implements CancelListener by showing a short toast with the download-cancelled string, taking
 * the context and its resources from the owning FascicleManagerView.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.widget.Toast;

import com.obletec.bplusc.view.CancelListener;
import com.beldetix.client.R;

class DownloadCancelListener implements CancelListener
{
    final FascicleManagerView owner;

    DownloadCancelListener(FascicleManagerView managerview)
    {
        owner = managerview;
    }

    public void cancel()
    {
        Toast.makeText(owner.context, owner.context.getResources().getString(R.string.download_cancel),
                Toast.LENGTH_SHORT).show();
    }
}
