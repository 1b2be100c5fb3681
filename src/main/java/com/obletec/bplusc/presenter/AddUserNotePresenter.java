package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

/**
 * The note screens' name for {@link AddUserNotesPresenter}: sends addUserNotes.
 */
public class AddUserNotePresenter extends AddUserNotesPresenter {

    public AddUserNotePresenter(Context context, Handler handler) {
        super(context, handler);
    }
}
