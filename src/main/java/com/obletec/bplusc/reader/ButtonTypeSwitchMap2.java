package com.obletec.bplusc.reader;

//static members
/*default*/class ButtonTypeSwitchMap2 {

    /*default*/final static int[] map;

    static {
        // The array is sized by ordinal count. Any ReaderButton not listed here maps to 0.
        map = new int[ReaderButton.values().length];
        map[ReaderButton.ADDBOOKMARK.ordinal()] = 1;
        map[ReaderButton.CHAPTERANDBOOKMARK.ordinal()] = 2;
        map[ReaderButton.COLLECTION.ordinal()] = 3;
    }
}
