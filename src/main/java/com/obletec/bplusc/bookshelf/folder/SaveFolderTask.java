/*
 * Runnable that saveNewFolder starts on a new thread: it creates the folder and moves the books
 * in, then posts to the dialog's handler.
 */
package com.obletec.bplusc.bookshelf.folder;

class SaveFolderTask implements Runnable 
{
	final FolderEditDialog owner;
	final String folderName;
	
	SaveFolderTask(FolderEditDialog folderedit, String s) 
	{
		owner = folderedit;
		folderName = s;
	}

	public void run() 
	{
		owner.createFolder(folderName);
		if(owner.handler!=null)
		{
			owner.handler.sendEmptyMessage(8);
		}
	}

}
