package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Menu: shows the tool bars when they are hidden, hides them when they are shown.
 */
class MenuClickListener implements View.OnClickListener {
    final ComicReader reader;

    MenuClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        if (reader.isControlsHidden()) {
            reader.showControls();
        } else {
            reader.hideControls();
        }
    }
}
