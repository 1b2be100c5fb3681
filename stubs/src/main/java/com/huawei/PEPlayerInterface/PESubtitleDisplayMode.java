// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): whether subtitles are drawn by the player or handed to the host.
package com.huawei.PEPlayerInterface;

public class PESubtitleDisplayMode {
    public int enable;
    public Object notify;
    public Object param;
}
