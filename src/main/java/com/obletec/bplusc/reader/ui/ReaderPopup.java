/*
 * Sets up a PopupWindow that sizes itself to its content, draws a transparent background and takes
 * focus so that a touch outside closes it. The View constructor also installs that view as its
 * content.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the reader (menu, hint, tip) that closes when touched outside.
 */
public class ReaderPopup extends PopupWindow {

    public ReaderPopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Colour 0 is fully transparent, so the popup shows only its content.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public ReaderPopup(View content) {
        this(content.getContext());
        setContentView(content);
    }
}
