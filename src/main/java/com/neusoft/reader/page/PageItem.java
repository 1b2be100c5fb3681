package com.neusoft.reader.page;

import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.TouchRegion;

/**
 * 该类表示一个逻辑页
 */
public abstract class PageItem {

    // 页码索引
    private int pageIndex = 0;

    // 页数
    private int pageCount = 0;

    // 构造函数
    public PageItem() {

    }

    /**
     * 返回页码索引
     * 
     * @return 页码索引
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 得到这个页面中的touch限定区域
     * 
     * @param textura 页面进行布局信息输出的对象
     * @return 一页内所有touch限定区域
     */
    public TouchRegion createRegion(MebPageEntry textura) {
        // override me
        return null;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * 是否可见
     * 
     * @return true可见，false不可见
     */
    public boolean isVisible() {
        // Base pages always count as visible; ImagePageItem overrides this to hide an image that
        // has no image or no layout info.
        return true;
    }
}
