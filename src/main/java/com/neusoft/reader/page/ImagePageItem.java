/*
 * Turns an image laid out on a page into a touch region. createRegion reads the image's layout
 * position and size, and wraps one rectangle together with a TextImageRegion for that image.
 */
package com.neusoft.reader.page;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.Image;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.Bounds;
import com.neusoft.reader.region.TextImageRegion;
import com.neusoft.reader.region.TouchRegion;

public class ImagePageItem extends PageItem {

    private Image image;

    public ImagePageItem(Image image) {
        this.image = image;
    }

    @Override
    public TouchRegion createRegion(MebPageEntry textura) {
        TouchRegion region = null;
        LayoutInfo li = image.getLayoutInfo();
        // An image without layout info yields null, which matches isVisible returning false for
        // it.
        if (li != null) {
            float left = li.getPosX();
            float top = li.getPosY();
            // Width and height are added to the top-left corner, so posX 10 with width 100 gives
            // right 110.
            float right = li.getWidth() + left;
            float bottom = li.getHeight() + top;
            Bounds[] bounds = { new Bounds(left, top, right, bottom) };

            region = new TouchRegion(new TextImageRegion(image), bounds);
        }
        return region;
    }

    @Override
    public boolean isVisible() {
        return (image != null) && (image.getLayoutInfo() != null);
    }
}
