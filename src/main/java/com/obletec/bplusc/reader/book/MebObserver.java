/*
 * Receives result and data events from local content parsing and acts on the owning reader. A
 * failed result for a non-online book either drops a pending chapter, restarts reading when
 * offline, or switches the book to online reading and restarts data fetching. Data events go to
 * the reader's processing or, for online books, refresh the bookmarks. UI work is posted through
 * the reader's uiHandler.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.data.model.ArticleData;
import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;

/** MEB 内容解析回调 */
class MebObserver implements ResponseCallback {
  final BookReader reader;

  MebObserver(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onMebResult(int errorCode, int event, String chapterId) {
    // Once the source is ONLINE, later parse results are ignored.
    if (reader.bookSource == BookSource.ONLINE) {
      return;
    }

    // 101、102 事件只从待处理章节中移除
    if (event == 101
        || event == 102) {
      if (reader.pendingChapterIds != null
          && reader.pendingChapterIds.size() > 0) {
        reader.pendingChapterIds.remove(chapterId);
      }
      return;
    }

    // With the font unchanged, code 102 marks the book loaded; without a connection the flag is
    // cleared again and a ReaderStartTask is posted instead of the online switch.
    if (!reader.fontChanged && errorCode == 102) {
      reader.bookLoaded = true;
      if (!NetworkManager.getInstance(reader.context)
          .isConnected()) {
        reader.bookLoaded = false;
        reader.uiHandler.post(new ReaderStartTask(this));
        return;
      }
    }

    // Pending chapters are cleared and the result code is stored in pageCount before the fallback
    // below.
    reader.pendingChapterIds.clear();
    reader.pageCount = errorCode;

    AppLogger.debug("BookReader", "can't read meb, result code: " + errorCode);

    // With a connection, progress is saved before the source becomes ONLINE; the cache is then
    // cleared and the parser switched to that mode with a null downloader.
    if (NetworkManager.getInstance(reader.context)
        .isConnected()) {
      reader.saveReadingProgress();
      AppLogger.debug("BookReader", "turn to online read");
      reader.bookSource = BookSource.ONLINE;
      reader.cacheTable.clear();
      reader.mContentParser.setModeAndDownloader(
          reader.bookSource, null);

      // Only event 100 restarts loading: the first chapter id seen becomes the display chapter, a
      // null id posts a file error and returns, and otherwise both page presenters are released
      // before a refresh is posted.
      if (event == 100) {
        if (reader.displayChapterId == null) {
          reader.displayChapterId = chapterId;
        }
        if (chapterId == null) {
          reader.uiHandler.post(new FileErrorRunnable(this));
          return;
        }

        if (reader.contentPresenter != null) {
          reader.contentPresenter.release();
          reader.contentPresenter = null;
        }
        if (reader.nextPageRsp != null) {
          reader.nextPageRsp.release();
          reader.nextPageRsp = null;
        }
        reader.uiHandler.post(
            new ReaderRefreshTask(this));
        // The current chapter presenter is kept as a backup and cleared before data fetching
        // restarts.
        reader.backupChapterPresenter = reader.chapterPresenter;
        reader.chapterPresenter = null;
        reader.startDataFetching();
      }
    } else {
      // Offline, event 100 posts a FinishRunnable; other events go straight on to the collection
      // toggle and logging.
      if (event == 100) {
        reader.uiHandler.post(new FinishRunnable(this));
      }
    }

    // Every result that reaches this point posts the collection toggle and writes an error track
    // entry, whether or not the online switch happened.
    reader.uiHandler
        .post(new CollectionToggleRunnable(this));

    String moduleErrorCode = ModuleCodes.moduleCode12
        + (ModuleCodes.errorBase1 + 11);
    String errorMessage = "BookReader.mMebObserver.handlerError() entered: "
        + "resultCode= "
        + errorCode
        + " type= "
        + event
        + " chapterId= "
        + chapterId;
    TrackLogger.getInstance().debug(reader.context,
        new ErrorInfo("Service", moduleErrorCode, null), null,
        errorMessage);
  }

  @Override
  public void onMebDataEvent(Object event, int keyFlag) {
    // Data is handled only while loadState is neither EStop nor EInit. Non-online books pass the
    // article data to processMebData; online books refresh the bookmark state and load bookmarks
    // only if the shelf database or bookshelfIds holds the content id.
    if (reader.loadState != LoadState.EStop
        && reader.loadState != LoadState.EInit) {
      if (reader.bookSource != BookSource.ONLINE) {
        reader.processMebData((ArticleData) event, keyFlag);
      } else {
        reader.refreshBookmarkState(false);
        boolean isOnshelf = ShelfBookmarkDb
            .getInstance(reader.context).isOnShelf(
                reader.contentId)
            || (reader.bookshelfIds != null
                && reader.contentId != null && reader.bookshelfIds
                    .contains(reader.contentId));

        if (isOnshelf) {
          reader.loadBookmarks(false);
        }
      }
    }
  }
}
