package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * A comic has no text size; its display settings are the read mode and auto play, so this opens
 * the play-mode popup as the tool bar's play button does.
 */
class FontClickListener implements View.OnClickListener {
    final ComicReader reader;

    FontClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.toolsListener.onItemClick(ReaderButton.PLAYBUTTON);
    }
}
