// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the picture's aspect ratio setting.
package com.huawei.PEPlayerInterface;

public class PEAspectRatio {
    public int mode;
    public int widthRatio;
    public int heightRatio;
}
