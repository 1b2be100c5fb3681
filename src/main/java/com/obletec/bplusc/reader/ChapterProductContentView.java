package com.obletec.bplusc.reader;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The sideways-paged content of ChapterProductDialog. Each page is pageWidth pixels wide; the
 * listener hears the scroll position while the content moves and the page it settles on.
 */
public class ChapterProductContentView extends HorizontalScrollView {
    private final ContentParser pageListener;
    private final int pageWidth;
    private final LinearLayout pages;
    private int currentPage = -1;

    public ChapterProductContentView(Context context, ContentParser pageListener, int pageWidth) {
        super(context);
        this.pageListener = pageListener;
        this.pageWidth = pageWidth;
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages);
    }

    public LinearLayout getPages() {
        return pages;
    }

    /**
     * Lays the pages out again and reports the page now shown.
     */
    public void refresh() {
        pages.requestLayout();
        invalidate();
        currentPage = -1;
        reportPage(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        pageListener.onPageScrolled(l);
        reportPage(l);
    }

    private void reportPage(int scrollX) {
        if (pageWidth <= 0) {
            return;
        }
        int page = (scrollX + pageWidth / 2) / pageWidth;
        if (page != currentPage) {
            currentPage = page;
            pageListener.onPageSelected(page);
        }
    }
}
