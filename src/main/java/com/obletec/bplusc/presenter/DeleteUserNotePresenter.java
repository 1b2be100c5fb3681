package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The note screens' name for {@link DeleteUserNotesPresenter}: sends deleteUserNotes.
 */
public class DeleteUserNotePresenter extends DeleteUserNotesPresenter {

    public DeleteUserNotePresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
