package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The magazine reader's name for {@link AddFavoritePresenter}: adds the content to the favourites.
 */
public class FavoritePresenter extends AddFavoritePresenter {

    public FavoritePresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
