package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;

/**
 * The store screens' name for a content page: a {@link MainScreenBaseView} shown by a
 * SuperAbstractActivity, with its loading hints and kept state.
 */
public abstract class AbstractPageView extends MainScreenBaseView {

    public AbstractPageView(Context context, SuperAbstractActivity parent) {
        super(context, parent);
    }
}
