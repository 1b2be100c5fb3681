package com.obletec.bplusc.httpservice.block;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The row of dots under the welcome pictures: one per picture, the current one lit.
 */
public class PageControl extends LinearLayout {

    private int pageCount;
    private int currentIndex;

    public PageControl(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /** One dot per picture (count of them; the list may repeat pictures to fill the pager). */
    public void setItems(ArrayList items, int count) {
        setPageCount(count);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int count) {
        pageCount = count;
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        setCurrentIndex(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Lights the dot of the page shown (pages beyond the pictures wrap round). */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        int lit = pageCount == 0 ? -1 : index % pageCount;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == lit ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackgroundDrawable(shape);
        }
    }
}
