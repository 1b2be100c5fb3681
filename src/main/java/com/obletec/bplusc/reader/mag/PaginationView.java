package com.obletec.bplusc.reader.mag;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The page number shown at the bottom of the magazine while it is read full screen ("3/20").
 */
class PaginationView extends TextView {
    private int currentPage;
    private int pageCount;
    private boolean fullScreen;

    PaginationView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
        setVisibility(View.GONE);
    }

    /** Places the view at the bottom centre of the reader's frame. */
    void prepare() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        refresh();
    }

    /** current is 1-based; the number shows only in full screen and once pages are known. */
    void update(int current, int count, boolean fullScreen) {
        this.currentPage = current;
        this.pageCount = count;
        this.fullScreen = fullScreen;
        refresh();
    }

    void reset() {
        currentPage = 0;
        pageCount = 0;
        setText("");
        setVisibility(View.GONE);
    }

    void refresh() {
        if (fullScreen && pageCount > 0) {
            setText(currentPage + "/" + pageCount);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
