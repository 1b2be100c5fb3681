/*
 * Long-click listener that returns true for every long press, consuming it in this listener.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.view.View;

/**
 * webView 屏蔽长按
 *
 */
class SuppressLongClickListener implements View.OnLongClickListener {
  final MnPaperPicture picture;

  public SuppressLongClickListener(MnPaperPicture picture) {
    this.picture = picture;
  }

  @Override
  public boolean onLongClick(View v) {
    return true;
  }
}
