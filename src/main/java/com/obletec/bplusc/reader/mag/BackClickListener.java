package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * The title bar's back button: leaves the magazine, asking first whether to keep it on the shelf.
 */
class BackClickListener implements View.OnClickListener {
    final MagazineReader reader;

    BackClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.handleExit();
    }
}
