/*
 * Dialog key listener that swallows the back and search keys, logging each swallowed event, and
 * returns false for all other keys so they are handled normally.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obletec.bplusc.logging.AppLogger;

class SearchKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    SearchKeyListener(ListeningBookDialog owner)
    {
        this.owner = owner;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        	if(keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_SEARCH) {
        		return false;
        	}
            AppLogger.verbose("AlertDialogForListeningBook", "search key is invalid");
        return true;
    }

    final ListeningBookDialog owner;
}
