/*
 * Dismiss handler for a reader dialog; the click closes only that dialog.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Closes the notice that the favourites are full.
 */
class FavoriteFullListener implements View.OnClickListener {
    final MagazineReader reader;
    final ReaderDialog dialog;

    FavoriteFullListener(MagazineReader reader, ReaderDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Nothing is added to or removed from the favourites by this click.
        dialog.dismiss();
    }
}
