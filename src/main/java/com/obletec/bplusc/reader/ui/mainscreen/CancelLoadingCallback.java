/*
 * Handles the user cancelling the loading hint: it sets needsLoad so the next onResume fetches
 * again, hides the header and shows the cancel view when needed.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

class CancelLoadingCallback implements ErrorCallback
{
	final BookMainPage page;

	CancelLoadingCallback(BookMainPage bookMainPage)
	{
		super();
		this.page = bookMainPage;
	}
	
	@Override
	public void onCancel()
	{
		page.needsLoad = true;
		page.setHeaderVisible(false);
		if (page.loadState != 0)
			page.showCancelView();
		else if (page.contentLayout.getChildCount() == 0)
			page.showCancelView();
	}
}
