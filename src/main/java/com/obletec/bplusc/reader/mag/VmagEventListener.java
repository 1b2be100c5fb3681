package com.obletec.bplusc.reader.mag;

import java.util.HashMap;

import com.vivame.mag.Vmag;

/**
 * Events of the magazine engine that the reader acts on.
 */
interface VmagEventListener {
    void onCenterTouched(boolean fullScreen, Vmag vmag);

    void onVideoLinkClicked(HashMap map);
}
