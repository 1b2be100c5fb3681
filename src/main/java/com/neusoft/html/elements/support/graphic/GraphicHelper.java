/*
 * Builds drawable objects for layout: an ImageObject whose declared size is scaled to fit a
 * bounding box, and a RectFillObject covering a layout's full area in a background color.
 */
package com.neusoft.html.elements.support.graphic;

import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.layout.LayoutInfo;

/**
 * 
 * <功能概述>绘图助手类
 */
public class GraphicHelper {

    /**
     * 创建一个IMAGE对象的封装
     * 
     * @param fileName
     * @param width
     * @param height
     * @param maxWidth
     * @param maxHeight
     * @param position
     * @return
     */
    public static ImageObject createImageObject(String fileName, String width, String height, float maxWidth, float maxHeight,
            PositionType position) {
        int w = 0;
        int h = 0;

        // Height is parsed first, so any parse failure leaves both w and h at 0.
        try {
            h = Integer.parseInt(height);
            w = Integer.parseInt(width);
        } catch (Exception e) {
            h = 0;
        }

        // Both checks keep the aspect ratio, e.g. 800x600 with maxWidth 400 becomes 400x300, and
        // the height check then tests the already scaled height.
        if (w > maxWidth) {
            h = (int) (h * maxWidth / w);
            w = (int) maxWidth;
        }

        if (h > maxHeight) {
            w = (int) (w * maxHeight / h);
            h = (int) maxHeight;
        }
        ImageObject image = new ImageObject(fileName, w, h,0,0);

        return image;
    }

    /**
     * 按背景色创建矩形填充对象，颜色无效时返回null
     */
    public static RectFillObject createRectFillObject(LayoutInfo layout, String backGroundcolor) {
        // Returns null when the color string is not recognized, so callers must check; the fill
        // spans the layout from its own origin at 0,0.
        int color = AttributeHelper.stringToColor(backGroundcolor);
        
        if (color != AttributeHelper.ERROR_COLOR) {
            return new RectFillObject(0, 0, layout.getWidth(), layout.getHeight(), color);
        } else {
            return null;
        }
        
    }
}
