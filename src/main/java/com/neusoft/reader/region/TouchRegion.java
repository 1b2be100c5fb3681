package com.neusoft.reader.region;

import com.neusoft.reader.page.PageItem;
import com.neusoft.reader.ui.region.RegionStrategy;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TouchRegion {

    /**
     * Maps the value of each registered class's public static NAME field to that class. It is
     * filled once by the static block.
     */
    static Map typeRegistry = new HashMap();

    public static TouchStrategy strategyA = new TouchStrategyA();

    public static TouchStrategy strategyB = new TouchStrategyB();

    public static TouchStrategy strategyC = new TouchStrategyC();

    public static TouchStrategy strategyD = new TouchStrategyD();

    public static TouchStrategy strategyE = new TouchStrategyE();

    public static TouchStrategy strategyF = new TouchStrategyF();

    public static TouchStrategy strategyG = new TouchStrategyG();

    /** Used when a page is searched without a strategy: every region counts. */
    public static final RegionStrategy DEFAULT_STRATEGY = strategyA;

    /** What a tap on the page may open: everything but bookmarks. */
    public static final RegionStrategy DEFAULT_FIND_MODE = strategyG;

    // 页面对象
    private PageItem page;

    // 自定义的Touch限定区域类型
    private BaseRegion type;

    // 触屏区域
    private Bounds[] regions;

    /**
     * 注册书签和批注区域类型，以类中NAME字段的值为键
     */
    static {
        registerType(BookMarkRegion.class);
        registerType(AnnotationRegion.class);
    }

    private static void registerType(Class cls) {
        // A class without a public NAME field is skipped after its stack trace is printed. A class
        // whose NAME is null is skipped silently.
        try {
            Field f = cls.getField("NAME");
            String name = (String) f.get(null);
            if (name != null) {
                typeRegistry.put(name, cls);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造函数，只对自定义区域类型进行初始化
     * 
     * @param type 自定义的Soul区域类型
     */
    public TouchRegion(BaseRegion type) {
        this.type = type;
    }

    /**
     * 根据自定义区域类型以及限定区域来实例化这个{@link TouchRegion}对象
     * 
     * @param type 自定义的Soul区域类型
     * @param regions 触屏区域
     */
    public TouchRegion(BaseRegion type, Bounds[] regions) {
        this.type = type;
        this.regions = regions;
    }

    /**
     * 取得自定义的Soul区域类型
     * 
     * @return 自定义的区域类型
     */
    public BaseRegion getType() {
        return this.type;
    }

    /**
     * 设置当前限定区域所对应的页面
     * 
     * @param page 页面对象
     */
    public void setPage(PageItem page) {
        this.page = page;
    }

    /**
     * 触摸点是否在自定义区域中
     * 
     * @param x 触摸点的x坐标
     * @param y 触摸点的y坐标
     * @param threshold 阈值设定
     * @return true表示在该区域内，false表示不在该区域内
     */
    public boolean hitTest(int x, int y, int threshold) {
        // With no rectangles nothing can be hit, whatever the threshold.
        if (regions != null) {
            // 初始值为 (float) Integer.MAX_VALUE
            float dist = 2.1474836E9F;
            for (int i = 0; i < regions.length; i++) {
                // For each rectangle the distance is the larger of the horizontal and vertical
                // gaps, 0 inside it. The smallest value seen so far is kept.
                dist = Math.min(dist, Math.max(regions[i].left > x ? (regions[i].left - x)
                        : (regions[i].right < x ? (x - regions[i].right) : 0), regions[i].top > y ? (regions[i].top - y)
                        : (regions[i].bottom < y ? (y - regions[i].bottom) : 0)));
                // Any distance below threshold + 1 hits, so with threshold 10 a gap of 10.5 hits
                // and 11 does not. The loop stops at the first hit.
                if (dist < threshold + 1) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * 返回点击域的范围
     * 
     * @return 点击域的范围
     */
    public Bounds[] getRegions() {
        return regions;
    }
}
