package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * The view that shows the font and brightness buttons: the reader enables each button only while
 * its setting can still move.
 */
interface ReaderCallback {
    void setButtonEnabled(ReaderButton button, boolean enabled);

    /** Re-applies the day or night skin. */
    void updateSkin();
}
