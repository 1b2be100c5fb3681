package com.obletec.bplusc.reader.ui.mainscreen;

/** A page of the store's main screen that follows skin changes. */
public interface SkinView extends SkinUpdatable {
}
