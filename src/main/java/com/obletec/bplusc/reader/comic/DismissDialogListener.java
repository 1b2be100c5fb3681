/*
 * On click, closes the reader's exitDialog and does nothing else.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

class DismissDialogListener implements View.OnClickListener
{
	DismissDialogListener(ComicReader r)
    {
        reader = r;
    }
	@Override
	public void onClick(View v) 
	{
		reader.exitDialog.dismiss();
	}
	
	private final ComicReader reader;
}
