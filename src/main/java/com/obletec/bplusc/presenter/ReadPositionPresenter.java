package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The magazine reader's name for {@link AddUserBookmarkPresenter}: saves a user bookmark at the reader's page.
 */
public class ReadPositionPresenter extends AddUserBookmarkPresenter {

    public ReadPositionPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
