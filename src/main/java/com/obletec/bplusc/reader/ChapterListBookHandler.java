/*
 * Routes Messages posted to this Handler into ChapterListViewBook.handleResult, turning arg1 into
 * a string result code, what into the request type and obj into the payload.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

class ChapterListBookHandler extends Handler{
	final ChapterListViewBook chapterListBook;
	
	ChapterListBookHandler(ChapterListViewBook chapterListBook){
		this.chapterListBook=chapterListBook;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			chapterListBook.handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
		} catch (Exception e) {
			// Any exception from handleResult is printed and swallowed, so it never escapes
			// handleMessage.
			e.printStackTrace();
		}
	}
}
