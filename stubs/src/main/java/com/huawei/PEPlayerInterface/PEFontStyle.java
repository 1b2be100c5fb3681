// Stand-in for the Huawei PE video player library (com.huawei.PEPlayerInterface, a native
// player shipped in the video plug-in): the style subtitles are drawn in.
package com.huawei.PEPlayerInterface;

public class PEFontStyle {
    public String fontName;
    public String fontPath;
    public int fontSize;
    public int backgroundColor;
    public int foregroundColor;
    public float scaleX;
    public float scaleY;
    public int italic;
    public int roll;
    public int bold;
    public int underline;
    public int strikeout;
    public int stroke;
    public int shadow;
}
