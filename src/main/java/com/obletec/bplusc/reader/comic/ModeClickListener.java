package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Switches between full screen reading and the reader with its bars.
 */
class ModeClickListener implements View.OnClickListener {
    final ComicReader reader;

    ModeClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.toggleScreenMode();
    }
}
