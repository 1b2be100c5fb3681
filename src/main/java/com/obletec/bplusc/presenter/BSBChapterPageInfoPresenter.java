package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The book chapter list's name for {@link ChapterListPresenter}: asks for one page of chapters.
 */
public class BSBChapterPageInfoPresenter extends ChapterListPresenter {

    public BSBChapterPageInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
