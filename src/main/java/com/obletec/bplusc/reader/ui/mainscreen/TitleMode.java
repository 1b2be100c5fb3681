package com.obletec.bplusc.reader.ui.mainscreen;

/** How the top title bar looks: plain, or with the weather. */
public enum TitleMode {
    TOP_TITLE_MODE_NORMAL, TOP_TITLE_MODE_WEATHER
}
