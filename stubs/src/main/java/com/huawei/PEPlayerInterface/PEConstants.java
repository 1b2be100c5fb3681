// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the numbers of the player's information queries.
package com.huawei.PEPlayerInterface;

public final class PEConstants {
    public static final int PE_INFO_CURRENT_FPS = 209588542;
    public static final int PE_INFO_CURRENT_BITRATE = 209586110;

    private PEConstants() {
    }
}
