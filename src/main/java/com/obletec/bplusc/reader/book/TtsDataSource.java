/*
 * Supplies the next page to read-aloud and moves the reader on when read-aloud switches chapter.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.content.PageEntry;

/** 读取数据，TTS 需要 */
class TtsDataSource implements ChapterProvider {
  final BookReader reader;

  TtsDataSource(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public PageEntry getNextChapter() {
    AppLogger.debug("TTSPlayer", "readMoreData()");
    PageEntry pageEntry = null;
    if (reader.mContentParser != null) {
      // The next page follows the TTS helper's chapter when set, or else the current page; if the
      // parser gives none, the reader's next chapter page is used, and with no parser the result
      // is null.
      if (reader.mTtsHelper.chapter != null) {
        pageEntry = reader.mContentParser
            .getPageAfter(reader.mTtsHelper.chapter);
      } else if (reader.currentPage != null) {
        pageEntry = reader.mContentParser
            .getPageAfter(reader.currentPage);
      }

      if (pageEntry == null) {
        pageEntry = reader.getNextChapterPage();
      }
    }
    return pageEntry;
  }

  @Override
  public void onChapterSwitched() {
    AppLogger.debug("TTSPlayer", "switchPage()");
    // Flags are set before flipBackward: the next render is skipped, the TTS offset is reset to -1
    // and switching is marked.
    reader.mSkipNextRender = true;
    reader.mTtsCurrentOffset = -1;
    reader.mTtsSwitching = true;
    reader.flipBackward();
  }
}
