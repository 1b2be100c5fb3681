/*
 * Runs when the dialog is cancelled, for example by the back key. It saves the checkbox as the
 * hint-window setting, inverted so that a checked box hides the hint, and then closes the reader.
 */
package com.obletec.bplusc.reader.mag;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

class CheckBoxCancelListener implements DialogInterface.OnCancelListener {
    final MagazineReader reader;
    final CheckBox checkBox;

    CheckBoxCancelListener(MagazineReader reader, CheckBox checkbox) {
        this.reader = reader;
        this.checkBox = checkbox;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (checkBox.isChecked()) {
            reader.showHintWindow = false;
            ReaderPreferences.setShowHintWindow(false);
            ReaderPreferences.commit();
        } else {
            reader.showHintWindow = true;
            ReaderPreferences.setShowHintWindow(true);
            ReaderPreferences.commit();
        }
        // Cancelling sends no content request, and the reader ends here.
        reader.closeReader();
    }
}
