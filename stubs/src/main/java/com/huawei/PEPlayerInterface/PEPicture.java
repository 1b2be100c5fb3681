// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the background picture shown behind audio-only content.
package com.huawei.PEPlayerInterface;

public class PEPicture {
    public String path;
}
