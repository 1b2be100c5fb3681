package com.obletec.bplusc.reader;

/**
 * The buttons and settings of the readers' title bar, tool bar, bottom bar, display settings and
 * text-to-speech panel. Each button view carries its value as its tag, and the bar listeners
 * switch on it.
 */
public enum ReaderButton {
    // title bar
    COLLECTION, CHAPTERANDBOOKMARK, ADDBOOKMARK, LEAVEREADERPAGE,
    // bottom bar
    PROGRESSBUTTON, DISPLAYBUTTON, PLAYBUTTON, DAYMODEBUTTON, COMMENTBUTTON, SHAREBUTTON, TTSBUTTON,
    MOREBUTTON,
    // progress panel
    PREBUTTON, NEXTBUTTON, SEEKBAR,
    // display settings
    LIGHTUP, LIGHTDOWN, BRIGHTBUTTON, FONTINCREASE, FONTDECREASE, FONTGROUP, FONTSYSTEM,
    FONTPRINTED, FONTSONGDYNASTY, FORMATCOMPACT, FORMATSTANDARD, FORMATLOOSE, THEMEWHITE,
    THEMESHEEPSKIN, THEMEGREEN, THEMEPINK, THEMEDARK, FLIPNONE, FLIPSMOOTH, FLIPSIMULATE,
    FLIPTRANSLATE, SCROLL, ORIENTATIONBUTTON, RESETBUTTON,
    // more menu
    ABSTRACTPAGE, DOWNLOAD, PRESENTBUTTON, RECOMMENDBUTTON, SCOREBUTTON, TICKETBUTTON,
    // comic and document tools
    ZOOMBUTTON, CUTTINGBUTTON, CROPING, GALLERY,
    // comic display settings: read formats and page modes
    mixMode, bigPictureMode, morePictureMode, comfort, slow, close,
    // text to speech
    TTSPLAYBUTTON, TTSFINISHBUTTON, TTSMOREBUTTON, TTS_ONLINE, TTS_LOCAL, VOICE_MALE, VOICE_FEMALE
}
