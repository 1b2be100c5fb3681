package com.obletec.bplusc.reader;

/**
 * The comic reader's name for DisplayListener.
 */
public interface ReadModeListener extends DisplayListener {
}
