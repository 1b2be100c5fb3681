// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): one subtitle cue: its text, times (ms), style and placement.
package com.huawei.PEPlayerInterface;

public class PESubtitle {
    public String subtitle;
    public int startTS;
    public int endTS;
    public int bold;
    public int italic;
    public int underline;
    public int strikeout;
    public float scaleX = 1;
    public float scaleY = 1;
    public int horAlign;
    public int verAlign;
    public int horMarginIsPercent;
    public int verMarginIsPercent;
    public float marginLeft;
    public float marginTop;
}
