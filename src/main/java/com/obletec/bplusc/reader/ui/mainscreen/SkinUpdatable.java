package com.obletec.bplusc.reader.ui.mainscreen;

/** A view that redraws itself from the current skin when the skin changes. */
public interface SkinUpdatable {

    void updateUIResource();
}
