/*
 * Runs after the reader's layout completes: it copies the display size into the page size, sets up
 * the flip layout when the flip animation is off, resets the content parser and checks the online
 * state, then lays out page flipping and unregisters itself.
 */
package com.obletec.bplusc.reader.book;

import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

/** 布局完成后记录屏幕尺寸并初始化阅读视图 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final BookReader reader;

  LayoutListener(BookReader reader) {
    this.reader = reader;
  }

  @Override
  public void onGlobalLayout() {
    reader.pageWidth = reader.displayMetrics.widthPixels;
    reader.pageHeight = reader.displayMetrics.heightPixels;
    if (!reader.useFlipAnimation) {
      if (reader.flipAnimationLayout != null) {
        reader.flipAnimationLayout.setup();
      }
      reader.isSaving = false;
      AppLogger.info("BookReader", "BookReader.initView(), migu starting");
    }

    this.reader.resetContentParser();
    this.reader.judgeOnline();

    // An online book with no connection shows the network hint and finishes the reader, but the
    // steps below still run in that case.
    if (!NetworkManager.getInstance(this.reader.context).isConnected()
        && (this.reader.bookSource == BookSource.ONLINE)) {
      Toast.makeText(
          this.reader.context,
          this.reader.context.getResources().getString(
              R.string.network_error_hint), Toast.LENGTH_SHORT).show();
      this.reader.finish();
    }

    this.reader.layoutPageFlip(0.167f);
    this.reader.setFlipType(this.reader.flipType);
    // Removing the listener here means the work above runs on the first global layout pass only.
    this.reader.pageLayout.getViewTreeObserver()
        .removeGlobalOnLayoutListener(this);
  }
}
