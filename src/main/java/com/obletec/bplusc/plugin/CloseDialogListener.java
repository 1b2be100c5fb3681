/*
 * Click handler that dismisses the owning plugin dialog when its close button is tapped.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

final class CloseDialogListener implements View.OnClickListener{
    final DeletePluginDialog owner;
    CloseDialogListener(DeletePluginDialog dialog){
        this.owner = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        owner.dismiss();
    }
}
