/*
 * Handles result messages for BookReader, switching on arg1; every message first dismisses the
 * reader's dialogs. When arg1 is 0, the reader moves on to the next chapter if the chapter
 * presenter knows one, and fetching restarts from scratch. When arg1 is 7071, a session-error
 * dialog is shown, and its LoginResendListener resends the chapter request after login.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.layout.SessionErrorDialog;

class ReaderMessageHandler extends Handler {
    
    final BookReader reader;

    ReaderMessageHandler(BookReader reader) {
        this.reader = reader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        reader.dismissDialogs();
        // Pending chapter ids are cleared and progress is saved for every 0 message, even when
        // there is no next chapter.
        if (message.arg1 == 0) {
            if (reader.pendingChapterIds != null) {
                reader.pendingChapterIds.clear();
            }
            reader.saveReadingProgress();
            // 有下一章时切换到该章并重新请求内容
            if (reader.chapterPresenter != null 
                    && reader.chapterPresenter.getNextChapterId() != null) {
                reader.displayChapterId = reader.chapterPresenter.getNextChapterId();
                reader.charOffset = 0;
                reader.fascicleId = reader.chapterPresenter.getFascicleId();

                // The old content and next-page responses are released and nulled, so
                // startDataFetching starts without them.
                if (reader.contentPresenter != null) {
                    reader.contentPresenter.release();
                    reader.contentPresenter = null;
                }

                if (reader.nextPageRsp != null) {
                    reader.nextPageRsp.release();
                    reader.nextPageRsp = null;
                }
                reader.bookSource = BookSource.ONLINE;
                reader.cacheTable.clear();
				
                reader.sendBookInfoToChapterList();

                // The chapter presenter is moved to backupChapterPresenter and cleared before
                // fetching starts.
                reader.backupChapterPresenter = reader.chapterPresenter;
                reader.chapterPresenter = null;
                
                reader.startDataFetching();
            }
        } else if (message.arg1 == 7071) {
            // A new dialog is opened only when dismissStaleDialogs returns false.
            if (!SessionErrorDialog.dismissStaleDialogs(reader)) {
                SessionErrorDialog dialog = new SessionErrorDialog(
                        reader);
                dialog.handleSessionError(true, "7071",
                        new LoginResendListener(this));
            }
        }
    }
}
