/*
 * On click, exits the reader first and only then dismisses readAgainDialog.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener
{
	DismissOnClickListener(ComicReader r)
    {
        reader = r;
    }
	@Override
	public void onClick(View view) 
	{
		reader.exitReader();
		reader.readAgainDialog.dismiss();
	}
	
	private final ComicReader reader;
}
