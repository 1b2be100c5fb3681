package com.obletec.bplusc.app;

import android.view.View;

/**
 * The helper dialog's confirm button: closes the dialog, takes it off the queue and runs the
 * confirm action, if one is set.
 */
class DialogConfirmListener implements View.OnClickListener {
    final DialogHelper helper;

    DialogConfirmListener(DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.dialog.dismiss();
        DialogHelper.dialogQueue.remove(helper);
        if (helper.confirmAction != null) {
            helper.confirmAction.run();
        }
    }
}
