package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.View;

/** The store's main web page's name for {@link PullRefreshLayout}. */
public class PullRefreshView extends PullRefreshLayout {

    public PullRefreshView(Context context, View content, View scrollable, PullRefreshListener listener) {
        super(context, content, scrollable, listener);
    }
}
