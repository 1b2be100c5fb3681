/*
 * Button handler that only cancels its ReaderDialog. LocalLoginUtil attaches it as the negative
 * button of the offline-download prompt, so login state is left untouched.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class CancelClickListener2 implements View.OnClickListener {
    
    final LocalLoginUtil owner;
    
    final ReaderDialog dialog;
    
    CancelClickListener2(LocalLoginUtil owner,ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

}
