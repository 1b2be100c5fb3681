// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the picture's offset.
package com.huawei.PEPlayerInterface;

public class PETranslation {
    public int transX;
    public int transY;
}
