/*
 * Region type for an image on a page, reporting typeName as its type.
 */
package com.neusoft.reader.region;

import com.neusoft.html.layout.nodes.Image;

public class TextImageRegion extends BaseRegion {
    // 类型名称
    public static String typeName = "TextImageRegionSoul";
    
    // 页面中的图片内容
    private Image image;
    
    public TextImageRegion(int offset, int count, String text) {
        super(offset, count, text);
    }

    /**
     * Passes the image's offset, that offset plus its content length, and its text to the base
     * constructor.
     */
    public TextImageRegion(Image image) {
        super(image.getOffset(), image.getOffset() + image.getContentLength(), image.getText());
        this.image = image;
    }
    
    @Override
    public String getTypeName() {
        return typeName;
    }

}
