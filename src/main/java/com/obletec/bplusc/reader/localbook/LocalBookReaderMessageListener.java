/*
 * Turns the chapter loader's parse state codes into reader actions, ignoring them once the reader
 * is destroyed or has no loader. 0 and 3 show and dismiss the loading dialog, and 1 and 4 pass
 * chapters on and refresh. -1 closes the reader.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.logging.AppLogger;

class LocalBookReaderMessageListener implements ParseStateListener
{

	private static final String TAG = "LocalBookReader";

	final LocalBookReader reader;
	
	LocalBookReaderMessageListener(LocalBookReader reader)
	{
		this.reader=reader;
	}

	@Override
	public void onParseStateChanged(int msgID)
	{
		
		if (reader.destroyed || reader.chapterLoader == null)
			return;

		AppLogger.debug(TAG, "recevied msg: " + msgID);

		switch (msgID)
		{
			case 1:
				// Chapters reach the list page only while parsing is set; the page is refreshed
				// either way.
				if (reader.chapterLoader.parsing)
				{
					reader.dismissDialog();
					if (reader.chapterListPage != null)
						reader.chapterListPage.setChapters(reader.chapterLoader.getChapters());
				}
				reader.refreshPage();
				break;

			case 4:
				reader.showProgressHint = false;
				if (reader.chapterListPage != null)
					reader.chapterListPage.setChapters(reader.chapterLoader.getChapters());
				reader.refreshWithProgress();

				reader.renderCurrentPage();
				break;

			case 0:
				reader.showLoadingDialog();
				break;

			case 3:
				reader.dismissDialog();
				reader.showProgressHint = true;
				break;

			case -1:
				reader.dismissDialog();
				reader.finish();
				break;

			default:
				break;
		}
	}
}
