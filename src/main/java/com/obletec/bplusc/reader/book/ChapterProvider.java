/*
 * Callback that TtsContentManager uses to pull the following chapter and to report chapter
 * switches.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.content.PageEntry;

public interface ChapterProvider {
	PageEntry getNextChapter();
	
	void onChapterSwitched();
}
