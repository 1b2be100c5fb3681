/*
 * Handles the download button of the lost-file dialog. It always closes the dialog first. If the
 * login session is invalid, it shows a toast saying the download cannot start. Otherwise it resets
 * the row and starts it again through DownloadHelper, using the view's message handler.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

class DownloadClickListener implements View.OnClickListener
{
    final FascicleManagerView owner;

    final ReaderDialog dialog;

    final DownloadData fascicle;

    DownloadClickListener(FascicleManagerView fasciclemanagerview, ReaderDialog readerdialog, DownloadData downloaddata)
    {
        owner = fasciclemanagerview;
        dialog = readerdialog;
        fascicle = downloaddata;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        if (!LoginModel.isSessionValid())
        {
            Toast.makeText(owner.context, owner.context.getResources().getString(R.string.can_not_download),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            // 重新下载
            fascicle.presenterDownload = false;
            // Progress goes back to zero and the row is written to the database before the
            // download starts, so the stored row matches a fresh start and not the old finished
            // state.
            fascicle.downloadProgress = 0;
            owner.dbHelper.updateDownload(fascicle);
            DownloadHelper.getInstance().startDownloadWithHandler(owner.context, fascicle, owner.downloadHandler,
                    1);
        }
    }
}
