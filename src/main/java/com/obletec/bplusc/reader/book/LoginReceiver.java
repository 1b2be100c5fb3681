/*
 * Receives the login broadcast and asks the reader to fetch bookmarks from the server.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.logging.AppLogger;

/** 登陆获取服务器书签监听 */
class LoginReceiver extends BroadcastReceiver {
  final BookReader reader;

  LoginReceiver(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Fetches only when the reader is not finishing, no fetch is running and bookmarks are not yet
    // loaded, so repeated broadcasts send no duplicate request.
    if ((!this.reader.finishing) && (!this.reader.isFetchingBookmarks)
        && (!this.reader.bookmarksLoaded)) {
      AppLogger.info("BookReader", "zxc Login receive() -> sendGetContentBookMarkRequest");
      this.reader.fetchBookmarksFromServer();
    }
  }
}
