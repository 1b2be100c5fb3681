package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The chapter list's name for {@link DeleteUserNotesPresenter}: acts on a note by deleting it.
 */
public class NoteActionPresenter extends DeleteUserNotesPresenter {

    public NoteActionPresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
