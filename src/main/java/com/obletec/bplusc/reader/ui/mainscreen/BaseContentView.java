package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen's content: the view the subclass makes (createView, or createContentView) fills it from
 * the start.
 */
public class BaseContentView extends FrameLayout {

    public BaseContentView(Context context) {
        super(context);
        View content = createView();
        if (content != null) {
            addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Makes the content; runs from the constructor, so it may use only the context. */
    public View createView() {
        return createContentView();
    }

    public View createContentView() {
        return null;
    }

    /** Drops the content when the screen goes. */
    public void release() {
        removeAllViews();
    }
}
