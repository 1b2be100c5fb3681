package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The magazine reader's name for {@link AddSystemBookmarkPresenter}: saves the reading position as the system bookmark.
 */
public class ReadPositionPresenter extends AddSystemBookmarkPresenter {

    public ReadPositionPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
