package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * Switches between the day and the night theme and re-skins the reader.
 */
class BrightnessClickListener implements View.OnClickListener {
    final ComicReader reader;

    BrightnessClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        ReaderPreferences.setNightTheme(!ReaderPreferences.isNightTheme());
        ReaderPreferences.commit();
        reader.updateUIResource();
    }
}
