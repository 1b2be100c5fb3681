/*
 * Forwards every received broadcast, with its context and intent, to the reader's handleBroadcast.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 阅读器广播接收器 */
class ReaderBroadcastReceiver extends BroadcastReceiver {
  final BookReader reader;

  ReaderBroadcastReceiver(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    reader.handleBroadcast(context, intent);
  }
}
