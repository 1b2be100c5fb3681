package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * The exit prompt's "keep on shelf": the magazine is put on the shelf at the current page, then
 * the reader closes.
 */
class ExitConfirmListener implements View.OnClickListener {
    final MagazineReader reader;

    ExitConfirmListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.exitDialog.dismiss();
        reader.addToShelf(true);
        reader.closeReader();
    }
}
