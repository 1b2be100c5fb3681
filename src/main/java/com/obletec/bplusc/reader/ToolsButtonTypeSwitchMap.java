package com.obletec.bplusc.reader;

//static members
/*default*/class ToolsButtonTypeSwitchMap {
 
    /*default*/final static int[] map;
 
    static {
        // The array is sized by ordinal count; any unlisted ButtonType maps to 0. Keep these
        // entries in step with ButtonType.
        map = new int[ButtonType.values().length];
        map[ButtonType.PROGRESSBUTTON.ordinal()] = 1;
        map[ButtonType.DISPLAYBUTTON.ordinal()] = 2;
        map[ButtonType.PLAYBUTTON.ordinal()] = 3;
        map[ButtonType.MOREBUTTON.ordinal()] = 4;
        map[ButtonType.TTSBUTTON.ordinal()] = 5;
        map[ButtonType.DAYMODEBUTTON.ordinal()] = 6;
        map[ButtonType.SHAREBUTTON.ordinal()] = 7;
        map[ButtonType.COMMENTBUTTON.ordinal()] = 8;
    }
}
