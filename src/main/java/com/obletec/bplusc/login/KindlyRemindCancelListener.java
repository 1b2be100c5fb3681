package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * The reminder's cancel button: remembers that the user declined, so the reminder is not shown
 * again, tells the caller and closes.
 */
class KindlyRemindCancelListener implements View.OnClickListener {
    final KindlyRemindDialog dialog;

    KindlyRemindCancelListener(KindlyRemindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReaderPreferences.load(dialog);
        ReaderPreferences.setKindlyRemind(true);
        if (KindlyRemindDialog.resultHandler != null) {
            KindlyRemindDialog.resultHandler.sendEmptyMessage(KindlyRemindDialog.messageWhat);
        }
        dialog.finish();
    }
}
