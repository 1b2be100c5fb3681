package com.obletec.bplusc.reader;

/**
 * Told by the comic display settings when the reading format or the page mode is chosen; the value
 * is the chosen button's tag.
 */
public interface DisplayListener {
    void onReadModeChanged(ReaderButton tag);

    void onAutoPlayModeChanged(ReaderButton tag);
}
