/*
 * Click handler that finds the checkbox by id inside the clicked view and flips its checked state,
 * so a click on the containing view toggles the box.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

import com.obletec.bplusc.reader.ui.MaskingCheckBox;
import com.beldetix.client.R;

class FolderCheckBoxListener implements View.OnClickListener {
    final FolderDeleteDialog owner;

    FolderCheckBoxListener(FolderDeleteDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MaskingCheckBox checkBox = (MaskingCheckBox) v.findViewById(R.id.checkbox);
        checkBox.setChecked(!checkBox.isChecked());
    }
}
