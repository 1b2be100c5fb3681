/*
 * When the sync progress dialog is cancelled, stops the operation matching the sync object's
 * state: 102 cancels the backup and 103 the sync. Any other state only dismisses the dialog.
 */
package com.obletec.bplusc.bookshelf;

import android.content.DialogInterface;

class LocalBookShelfCancelDialogListener implements DialogInterface.OnCancelListener
{
    final BookshelfSync bookShelf;

    LocalBookShelfCancelDialogListener(BookshelfSync bookShelf)
    {
        this.bookShelf = bookShelf;
    }

    public void onCancel(DialogInterface dialog)
    {
        switch (this.bookShelf.getState())
        {
        case 102:
        	this.bookShelf.cancelBackup();
        	break;
        	
        case 103:
        	this.bookShelf.cancelSync();
        	break;
        }

        this.bookShelf.progressDialog.dismiss();
    }
}
