package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The strip shown at the top of an online magazine while its tool bars are hidden, naming what is
 * being read.
 */
public class ChapterPanel extends FrameLayout {
    private final TextView titleView;

    public ChapterPanel(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
