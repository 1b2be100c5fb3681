package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** A tap outside the shelf's popups closes them: the shelf is told by broadcast. */
class DismissOnClickListener implements View.OnClickListener {

    private Activity activity;

    /** Listens for the given screen. */
    void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity != null) {
            activity.sendBroadcast(new Intent("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTIONcom.beldetix.client"));
        }
    }
}
