/*
 * Key listener for FolderEditDialog that consumes only key code 84 by returning true; every other
 * key returns false and gets the dialog's default handling.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements android.content.DialogInterface.OnKeyListener 
{
	final FolderEditDialog owner;
	
	SearchKeyListener(FolderEditDialog folderedit) 
	{
		owner = folderedit;
	}
	
	public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
	{
		//搜索键时消费事件
		return i == 84;
	}
}
