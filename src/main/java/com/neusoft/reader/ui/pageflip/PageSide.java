/*
 * Names the two page bitmaps that PageBitmaps hands out: current and next.
 */
package com.neusoft.reader.ui.pageflip;

/**
 * 页面类型，当前页、下一页
 */
public enum PageSide {
    CUR_PAGE,
    NEXT_PAGE,
}
