package com.obletec.bplusc.app;

import android.view.View;

/**
 * The helper dialog's cancel button: closes the dialog, takes it off the queue and runs the
 * cancel action, if one is set.
 */
class DialogCancelListener implements View.OnClickListener {
    final DialogHelper helper;

    DialogCancelListener(DialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.dialog.dismiss();
        DialogHelper.dialogQueue.remove(helper);
        if (helper.cancelAction != null) {
            helper.cancelAction.run();
        }
    }
}
