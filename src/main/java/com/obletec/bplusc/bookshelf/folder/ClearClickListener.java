/*
 * Click listener that empties the owning dialog's name input; the dialog's text watcher then hides
 * the clear button.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

class ClearClickListener implements android.view.View.OnClickListener 
{
	final FolderEditDialog owner;
	
	ClearClickListener(FolderEditDialog folderedit) 
	{
		owner = folderedit;
	}
	
	public void onClick(View view)
    {
        owner.nameInput.setText("");
    }
}
