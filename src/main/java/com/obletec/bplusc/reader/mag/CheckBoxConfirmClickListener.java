/*
 * Handles a click on the confirm button. It saves the inverted checkbox state as the hint-window
 * setting on the reader and in ReaderPreferences. It then closes the reader and dismisses
 * updateDialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

class CheckBoxConfirmClickListener implements View.OnClickListener {
    final MagazineReader reader;
    final CheckBox checkBox;

    CheckBoxConfirmClickListener(MagazineReader reader, CheckBox checkbox) {
        this.reader = reader;
        this.checkBox = checkbox;
    }

    @Override
    public void onClick(View view) {
        if (checkBox.isChecked()) {
            reader.showHintWindow = false;
            ReaderPreferences.setShowHintWindow(false);
            ReaderPreferences.commit();
        } else {
            reader.showHintWindow = true;
            ReaderPreferences.setShowHintWindow(true);
            ReaderPreferences.commit();
        }
        // The reader is closed before the dialog is dismissed, and no content request is sent.
        reader.closeReader();
        reader.updateDialog.dismiss();
    }
}
