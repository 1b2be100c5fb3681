/*
 * Click listener that forwards a save tap to FolderEditDialog.onSave, where validation and saving
 * happen.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

class SaveClickListener implements android.view.View.OnClickListener 
{
	final FolderEditDialog owner;
	
	SaveClickListener(FolderEditDialog folderedit)
	{
		owner = folderedit;
	}

	public void onClick(View view)
    {
        owner.onSave();
    }

}
