package com.obletec.bplusc.reader.ui.mainscreen;

/** Gives the text a title bar shows. */
public interface TitleDataProvider {

    String getTitleText();
}
