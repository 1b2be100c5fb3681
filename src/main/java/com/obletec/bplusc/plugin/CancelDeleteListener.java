/*
 * Handles the cancel button of the delete dialog by closing it and then calling onCancelDelete on
 * the hosting activity, which must implement PluginCallback for the cast to succeed.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

class CancelDeleteListener implements View.OnClickListener {
    final DeletePluginDialog2 dialog;

    CancelDeleteListener(DeletePluginDialog2 dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        ((PluginCallback)dialog.getActivity()).onCancelDelete();
    }
}
