/*
 * Click listener that closes its owning FolderEditDialog; the dialog wires it to the close area.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener 
{
	final FolderEditDialog owner;
	
	CancelClickListener(FolderEditDialog folderedit) 
	{
		owner = folderedit;
	}

	public void onClick(View view)
    {
        owner.dismiss();
    }

}
