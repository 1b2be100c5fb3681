/*
 * Flips the checkbox on each click of the view it is attached to. It writes the new state into
 * ReaderPreferences and commits once after either branch.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.preferences.ReaderPreferences;

class CheckBoxToggleClickListener implements View.OnClickListener {
    final MagazineReader reader;
    final CheckBox checkBox;

    CheckBoxToggleClickListener(MagazineReader reader, CheckBox checkbox) {
        this.reader = reader;
        this.checkBox = checkbox;
    }

    @Override
    public void onClick(View v) {
        // The stored flag follows the checkbox's new state, while the apply, confirm and cancel
        // listeners store its inverse. The reader's showHintWindow field is not changed here.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            ReaderPreferences.setShowHintWindow(false);
        } else {
            checkBox.setChecked(true);
            ReaderPreferences.setShowHintWindow(true);
        }
        ReaderPreferences.commit();
    }
}
