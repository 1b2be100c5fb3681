package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Takes clicks on the progress bar's background so they do not fall through to the reader
 * behind it; a click there only stops a running auto play.
 */
class IndicatorTouchListener implements View.OnClickListener {
    final ComicReader reader;

    IndicatorTouchListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        if (reader.autoPlaying) {
            reader.resetAutoPlayView();
        }
    }
}
