package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * A click on the reader's frame outside the page closes the tool bars when they are shown.
 */
class FrameClickListener implements View.OnClickListener {
    final ComicReader reader;

    FrameClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        if (!reader.isControlsHidden()) {
            reader.hideControls();
        }
    }
}
