package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The magazine reader's name for {@link AddSystemBookmarkPresenter}: saves the page being read as the system bookmark.
 */
public class PageDataPresenter extends AddSystemBookmarkPresenter {

    public PageDataPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
