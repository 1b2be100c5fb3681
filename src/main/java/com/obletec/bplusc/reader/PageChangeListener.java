package com.obletec.bplusc.reader;

/**
 * Told by the readers' display settings panel which setting the reader changed; the value is the
 * button pressed (FONTINCREASE, LIGHTUP, THEMEDARK, FORMATLOOSE, FLIPSMOOTH, DAYMODEBUTTON ...).
 */
public interface PageChangeListener {
    void onFontChange(ReaderButton button);

    void onBrightnessChange(ReaderButton button);

    void onThemeChange(ReaderButton button);

    void onLineSpacingChange(ReaderButton button);

    void onPageTurnChange(ReaderButton button);

    void onModeChange(ReaderButton button);
}
