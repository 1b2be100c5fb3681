package com.obletec.bplusc.reader.playmedia;

/**
 * The look of one subtitle line as SubtitleView draws it: colours, weight and decoration, a
 * typeface number, a relative size, alignment and margins (percent times 100).
 */
public class CharStyle {
    /** Horizontal 1 left, 2 centre, 3 right; vertical 1 top, 4 bottom, 5 centre. */
    public static class Align {
        public int horizontal;
        public int vertical;
    }

    public int fgColor;
    public int bgColor;
    public int bold;
    public int italic;
    public int underline;
    public int strikethrough;
    public int subscript;
    public int superscript;
    public int typeface;
    public float relativeSize = 1.0f;
    public int leftMargin;
    public int topMargin;
    public final Align align = new Align();
}
