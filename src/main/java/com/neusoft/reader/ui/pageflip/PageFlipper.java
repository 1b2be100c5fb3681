package com.neusoft.reader.ui.pageflip;

/**
 * The page bitmaps a reader draws the current and the next page into for page flipping.
 * {@link PageBitmaps} is the implementation.
 */
public interface PageFlipper {

    PageBitmap getPageBitmap(PageSide side);

    /**
     * Same as {@link #getPageBitmap(PageSide)}.
     */
    PageBitmap getPage(PageSide side);

    void clearOwners();

    void releaseAll();
}
