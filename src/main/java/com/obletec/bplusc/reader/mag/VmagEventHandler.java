/*
 * Adapts the engine listener's callbacks to MagazineReader methods of the same meaning and passes
 * every argument through untouched. It keeps no state apart from the reader it was given.
 */
package com.obletec.bplusc.reader.mag;

import java.util.HashMap;

import com.vivame.mag.Vmag;

/**
 * Passes the engine's events on to the reader.
 */
class VmagEventHandler implements VmagEventListener {
    final MagazineReader reader;

    VmagEventHandler(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCenterTouched(boolean fullScreen, Vmag vmag) {
        reader.onVmagCenterTouched(fullScreen, vmag);
    }

    @Override
    public void onVideoLinkClicked(HashMap map) {
        reader.onVideoLinkClicked(map);
    }
}
