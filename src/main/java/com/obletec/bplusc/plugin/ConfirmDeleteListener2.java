/*
 * Click handler for the dialog's confirm button. It dismisses the dialog, then, only when the
 * hosting activity is a MagazineReader, reopens that reader's current content by its contentId.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

import com.obletec.bplusc.reader.mag.MagazineReader;

final class ConfirmDeleteListener2 implements View.OnClickListener{
    final DeletePluginDialog owner;
    ConfirmDeleteListener2(DeletePluginDialog dialog){
        this.owner = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        owner.dismiss();
        if (owner.getActivity() instanceof MagazineReader)
        {
            String id = ((MagazineReader) owner.getActivity()).readerView.contentId;
            ((MagazineReader) owner.getActivity()).readerView.openContent(id);
        }
    }
}
