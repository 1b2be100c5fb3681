package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The login timer's name for {@link TokenPresenter}: asks for a fresh token.
 */
public class GetTokenPresenter extends TokenPresenter {

    public GetTokenPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
