/*
 * Dialog key listener that consumes the back and search keys so the dialog does not act on them,
 * and returns false for every other key so normal handling goes on.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    final ListeningBookDialog owner;

    BackKeyListener(ListeningBookDialog owner)
    {
        this.owner = owner;
    }
}
