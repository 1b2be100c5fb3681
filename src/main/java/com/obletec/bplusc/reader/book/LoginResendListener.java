/*
 * Login callback that repeats the chapter-info request once a re-login succeeds. It builds a new
 * ChapterInfoLoadPresenter on the reader and its result handler, then sends the current contentId
 * and chapterId.
 */
package com.obletec.bplusc.reader.book;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.ChapterInfoLoadPresenter;

class LoginResendListener implements LoginCallback {
    
    final ReaderMessageHandler handler;

    LoginResendListener(ReaderMessageHandler handler) {
        this.handler = handler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.login.LoginCallback#resendRequest(boolean)
     */
    @Override
    public void resendRequest(boolean result) {
        // A false result sends nothing.
        if (result) {
            ChapterInfoLoadPresenter tmp = new ChapterInfoLoadPresenter(
                    handler.reader, handler.reader.resultHandler);
            Bundle data = new Bundle();
            data.putString("contentId", handler.reader.contentId);
            data.putString("chapterId",
                    handler.reader.chapterPresenter.getChapterId());
            // The new presenter reuses the reader's current chapter presenter as its chapterInfo,
            // and the chapterId above also comes from that presenter.
            tmp.chapterInfo = handler.reader.chapterPresenter;
            tmp.sendWithArgs(data);
        }
    }
}
