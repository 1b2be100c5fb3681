package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * The title bar's list button: shows the magazine's catalogue.
 */
class ToolbarClickListener implements View.OnClickListener {
    final MagazineReader reader;

    ToolbarClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.showCatalog();
    }
}
