/*
 * Handler tied to the looper of the thread that creates it. Messages 1 and 20 both reload and
 * redraw the shelf list; any other what value is ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class LocalBookShelfHandler extends Handler
{
    final LocalBookShelf shelf;

    LocalBookShelfHandler(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }

    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
	    case 1:
		shelf.shelfList.refreshView();
		break;

            case 20: 
            	shelf.shelfList.refreshView();
            	break;

            default:
                break;
        }
    }
}
