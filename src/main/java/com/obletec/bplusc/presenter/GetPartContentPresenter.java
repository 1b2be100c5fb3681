package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The magazine reader's name for {@link PartContentPresenter}: asks for one block of content.
 */
public class GetPartContentPresenter extends PartContentPresenter {

    public GetPartContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
