package com.obletec.bplusc.reader;

//static members
/*default*/class ToolsButtonTypeSwitchMap {
 
    /*default*/final static int[] map;
 
    static {
        // The array is sized by ordinal count; any unlisted ReaderButton maps to 0. Keep these
        // entries in step with ReaderButton.
        map = new int[ReaderButton.values().length];
        map[ReaderButton.PROGRESSBUTTON.ordinal()] = 1;
        map[ReaderButton.DISPLAYBUTTON.ordinal()] = 2;
        map[ReaderButton.PLAYBUTTON.ordinal()] = 3;
        map[ReaderButton.MOREBUTTON.ordinal()] = 4;
        map[ReaderButton.TTSBUTTON.ordinal()] = 5;
        map[ReaderButton.DAYMODEBUTTON.ordinal()] = 6;
        map[ReaderButton.SHAREBUTTON.ordinal()] = 7;
        map[ReaderButton.COMMENTBUTTON.ordinal()] = 8;
    }
}
