/*
 * Links the reader's toolbar to the reader: hiding the toolbar refreshes the current page, and
 * share actions are ignored.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.ShareAction;
import com.obletec.bplusc.reader.book.ToolbarActionListener;

class LocalBookReaderEventListener implements ToolbarActionListener
{

	final LocalBookReader reader;
	
	LocalBookReaderEventListener(LocalBookReader reader)
	{
		this.reader=reader;
	}

	@Override
	public void onAction(ShareAction action) {

	}

	@Override
	public void onHide()
	{
		reader.refreshPage();
	}
}
