/*
 * Receives the parse codes that ParseResultHandler forwards: 0, 1, 3, 4 or -1.
 */
package com.obletec.bplusc.reader.localbook;

public interface ParseStateListener {
    void onParseStateChanged(int flag);
}
