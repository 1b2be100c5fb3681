/*
 * Cancelling while waiting for data sets EStop and finishes the reader if no chapter is shown, or
 * else returns to EIdle; other states are left alone.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.view.CancelListener;

/** 数据加载取消监听器。 */
class WaitingCancelListener implements CancelListener {
  final BookReader reader;

  WaitingCancelListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void cancel() {
    if (reader.loadState == LoadState.EWaitingData) {
      if (reader.chapterPresenter == null) {
        reader.loadState = LoadState.EStop;
        reader.finish();
      } else {
        reader.loadState = LoadState.EIdle;
      }
    }
  }
}
