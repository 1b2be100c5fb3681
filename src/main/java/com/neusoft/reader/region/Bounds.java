/*
 * Holds a touch rectangle in page coordinates and compares two rectangles by their distance to a
 * point.
 */
package com.neusoft.reader.region;

/**
 * Touch限定区域所对应的坐标信息
 */
public class Bounds {
    // 左上
    public float left = 0;

    // 右下
    public float right = 0;

    // 左上
    public float top = 0;

    // 右下
    public float bottom = 0;

    public Bounds() {

    }

    public Bounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void offset(float x, float y) {
        left += x;
        right += x;
        top += y;
        bottom += y;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * Returns true unless others lies nearer the point. The gap to each rectangle is measured per
     * axis and truncated to int. Vertical gaps decide first, and horizontal gaps only break a
     * vertical tie. For point (10,50), this rectangle spanning y 0..20 has gap 30, so it loses to
     * others spanning 40..60, which has gap 0.
     */
    public boolean isNear(Bounds others, float x, float y) {
        int vdist = (int) (top > y ? (top - y) : (bottom < y ? (y - bottom) : 0));
        int hdist = (int) (left > x ? (left - x) : (right < x ? (x - right) : 0));

        int otherVdist = (int) (others.top > y ? (others.top - y) : (others.bottom < y ? (y - others.bottom) : 0));
        int otherHdist = (int) (others.left > x ? (others.left - x) : (others.right < x ? (x - others.right) : 0));

        if (vdist == otherVdist) {
            if (otherHdist < hdist) {
                return false;
            }
        }
        else {
            if (otherVdist < vdist) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shifts by the difference from the current top-left corner, so width and height stay the
     * same.
     */
    public void moveTo(float x, float y) {
        offset(x - left, y - top);
    }
}
