// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the area of the surface the picture is drawn in.
package com.huawei.PEPlayerInterface;

public class PEDisplay {
    public int x;
    public int y;
    public int width;
    public int height;
    public int horDPI;
    public int verDPI;
    public int pixFormat;
}
