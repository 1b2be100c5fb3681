/*
 * Turns taps on a row's action area into download commands on the adapter's listener. The view's
 * tag, set in FascicleAdapter.bindView, gives the position into the adapter's items, and the
 * item's downloadStatus picks the command. Running or waiting items are paused; paused or failed
 * items start only when the network is available, with a toast otherwise. Any other state does
 * nothing.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.beldetix.client.R;

class ItemClickListener implements View.OnClickListener
{
    final FascicleAdapter adapter;
    
    ItemClickListener(FascicleAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v)
    {
        // The tag is the Integer position set in bindView; it is read back through its text form.
        int position = Integer.parseInt(v.getTag().toString());

        DownloadData item = (DownloadData)adapter.items.get(position);
        
        int status = item.downloadStatus;
        if(status == DownloadState.DOWNLOAD_STARTING.ordinal() || status == DownloadState.DOWNLOAD_WAIT.ordinal())
        {
            adapter.downloadListener.pauseDownload(position, item);
        }
        else if (status == DownloadState.DOWNLOAD_PAUSE.ordinal()|| status == DownloadState.DOWNLOAD_FAIL.ordinal())
        {
            /* 如果当前没网络, 提示网络错误 */
            if (!NetworkManager.getInstance(adapter.context).isNetworkAvailable())
            {
                // Returns without starting, so the item's state and the list are unchanged.
                Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                return;
            }

            adapter.downloadListener.startDownload(position, item);
        }
    }
}
