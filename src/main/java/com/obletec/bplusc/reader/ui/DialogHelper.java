package com.obletec.bplusc.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.obletec.bplusc.preferences.ReaderPreferences;

/**
 * The settings screen's dialog content: a seek bar over the screen brightness (0 to 255), which
 * the ReaderDialog given to {@link ReaderDialog#setDialogHelper} shows; the screen listens to it
 * through {@link #setListener}. It also stores the download settings a confirm button hands it.
 * (Not the queueing helper of the same name in com.obletec.bplusc.app.)
 */
public class DialogHelper {

    /** The brightness levels the seek bar spans. */
    private static final int MAX_LEVEL = 255;

    private final Context context;

    private SeekBar seekBar;

    public DialogHelper(Context context, Activity owner) {
        this.context = context != null ? context : owner;
    }

    /**
     * Builds the seek bar the first time; with fromStored it is set to the brightness stored in
     * the preferences, the level the screen goes back to on cancel.
     */
    public void prepare(Activity activity, boolean fromStored) {
        if (seekBar == null) {
            seekBar = new SeekBar(activity != null ? activity : context);
            seekBar.setMax(MAX_LEVEL);
            int pad = (int) (16 * seekBar.getResources().getDisplayMetrics().density);
            seekBar.setPadding(pad, pad, pad, pad);
        }
        if (fromStored) {
            seekBar.setProgress(ReaderPreferences.getSettingNight());
        }
    }

    /** The seek bar, once prepared. */
    public View getView() {
        return seekBar;
    }

    public void setListener(SeekBar.OnSeekBarChangeListener listener) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /** The brightness level (0 to 255) of a position on the bar. */
    public int toBrightness(SeekBar bar, int progress) {
        int max = bar != null && bar.getMax() > 0 ? bar.getMax() : MAX_LEVEL;
        return Math.max(0, Math.min(MAX_LEVEL, progress * MAX_LEVEL / max));
    }

    /** Stores the chosen download code rate. */
    public void apply(int downloadCodeRate) {
        ReaderPreferences.setListenbookDownloadQuality(downloadCodeRate);
        ReaderPreferences.commit();
    }

    /** Stores whether downloads wait for WLAN. */
    public void apply(boolean wlanFirst) {
        ReaderPreferences.setWlanFirst(wlanFirst);
        ReaderPreferences.commit();
    }
}
