/*
 * Builds a cancelable loading dialog showing the localized loading-data message; each call returns
 * a new dialog, which the caller must still show.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;

import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

public class LoadingDialogs
{
    public static LoadingDialog createLoadingDialog(Context context)
    {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading_data));
        loadingDialog.setCancelable(true);

        return loadingDialog;
    }
}
