/*
 * Opens a finished download when its list row is tapped. It first checks that the file at filePath
 * still exists: if the file is gone, the lost-file dialog is shown; otherwise the reader built by
 * FascicleManagerView is started. Taps on rows in any other state do nothing.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;

import java.io.File;

class FascicleItemClickListener implements AdapterView.OnItemClickListener
{
    final FascicleManagerView owner;

    FascicleItemClickListener(FascicleManagerView managerview)
    {
        owner = managerview;
    }

    public void onItemClick(AdapterView adapterview, View view, int location, long id)
    {
        DownloadData downloaddata = owner.adapter.getDownloadItem(location);
        if (downloaddata.state == DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            // 判断文件是否存在
            File file = new File(downloaddata.filePath);
            if (!file.exists())
            {
                owner.showFileLostDialog(downloaddata, location);
            }
            else
            {
                // buildReaderIntent returns null for content types that have no matching reader,
                // and the tap is then ignored.
                Intent intent = owner.buildReaderIntent(downloaddata);
                if (intent != null)
                {
                    owner.context.startActivity(intent);
                }
            }
        }
    }
}
