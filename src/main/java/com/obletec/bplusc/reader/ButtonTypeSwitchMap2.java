package com.obletec.bplusc.reader;

//static members
/*default*/class ButtonTypeSwitchMap2 {

    /*default*/final static int[] map;

    static {
        // The array is sized by ordinal count. Any ButtonType not listed here maps to 0.
        map = new int[ButtonType.values().length];
        map[ButtonType.ADDBOOKMARK.ordinal()] = 1;
        map[ButtonType.CHAPTERANDBOOKMARK.ordinal()] = 2;
        map[ButtonType.COLLECTION.ordinal()] = 3;
    }
}
