/*
 * Callback for a failed network request: a retry refetches the fascicle or the displayed chapter,
 * and a non-retry reports the failure if it concerns the chapter being waited on.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.beldetix.client.R;

/** 网络请求失败重发异常监听器。 */
class ResendRequestListener implements LoginCallback {
  final BookReader reader;
  final String requestUrl;

  ResendRequestListener(BookReader reader, String requestUrl) {
    this.reader = reader;
    this.requestUrl = requestUrl;
  }

  @Override
  public void resendRequest(boolean reTry) {
    if (reTry) {
      // A fascicle id with no chapter presenter yet refetches the fascicle; otherwise the
      // displayed chapter is refetched at its saved page index and char offset.
      if ((reader.fascicleId != null) && (reader.chapterPresenter == null)) {
        reader.fetchFascicleDataOnline();
      } else if (reader.displayChapterId != null) {
        reader.fetchChapterDataOnline(reader.displayChapterId,
            reader.displayPageIndex, reader.charOffset, true);
      }
    } else {
      if (reader.loadState == LoadState.EWaitingData) {
        // requestUrl is compared case-insensitively with displayChapterId; only a match while
        // waiting for data closes the dialogs and shows the hint, and the reader finishes if no
        // chapter is shown.
        boolean modified = (requestUrl != null)
            && requestUrl.equalsIgnoreCase(reader.displayChapterId);
        if (modified) {
          reader.dismissDialogs();
          Toast
              .makeText(reader, reader.getString(R.string.network_error_hint),
                  Toast.LENGTH_SHORT).show();
          if (reader.chapterPresenter == null) {
            reader.finish();
          }
        }
      }
    }
  }
}
