// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the visualisation drawn for audio-only content.
package com.huawei.PEPlayerInterface;

public class PEVisualization {
    public int type;
}
