/*
 * On any message, broadcasts a bookshelf refresh and closes the owner's loading dialog, then nulls
 * it and the handler so the next save builds new ones.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler 
{
	final FolderEditDialog owner;
	
	DialogHandler(FolderEditDialog folderedit) 
	{
		owner = folderedit;
	}

	public void handleMessage(Message message) 
	{
		owner.sendRefreshBroadcast();
		owner.loadingDialog.dismiss();
		owner.loadingDialog = null;
		owner.handler = null;
	}

}
