/*
 * Handles a click on the dialog's apply button. It stores the inverse of the checkbox as the
 * hint-window setting, both on the reader and in ReaderPreferences. It then shows a progress
 * dialog, requests content info, marks content as requested and dismisses updateDialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

class CheckBoxApplyClickListener implements View.OnClickListener {
    final MagazineReader reader;
    final CheckBox checkBox;

    CheckBoxApplyClickListener(MagazineReader reader, CheckBox checkbox) {
        this.reader = reader;
        this.checkBox = checkbox;
    }

    @Override
    public void onClick(View view) {
        // A checked box means the hint window is hidden. Each branch commits straight away.
        if (checkBox.isChecked()) {
            reader.showHintWindow = false;
            ReaderPreferences.setShowHintWindow(false);
            ReaderPreferences.commit();
        } else {
            reader.showHintWindow = true;
            ReaderPreferences.setShowHintWindow(true);
            ReaderPreferences.commit();
        }
        // Unlike the confirm and cancel listeners, this path keeps the reader open and loads
        // content.
        reader.showProgressDialog();
        reader.sendContentInfoRequest();
        reader.contentRequested = true;
        reader.updateDialog.dismiss();
    }
}
