// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the oscilloscope visualisation's settings.
package com.huawei.PEPlayerInterface;

public class PEOscilloscopeConfig {
    public int color;
}
