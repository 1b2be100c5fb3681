package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.widget.FrameLayout;

/** A content page of a store screen, knowing the screen that shows it. */
public abstract class AbstractPageView extends FrameLayout {

    protected final SuperAbstractActivity parentActivity;

    public AbstractPageView(Context context, SuperAbstractActivity parent) {
        super(context);
        this.parentActivity = parent;
    }
}
