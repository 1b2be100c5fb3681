package com.obletec.bplusc.reader.paper;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final MnPaperReader reader;
  LayoutReadyListener(MnPaperReader paramMnPaperReader) {
    this.reader = paramMnPaperReader;
  }

  /**
   * Removing itself keeps this to the first layout pass only.
   */
  public void onGlobalLayout() {
    if ((reader.showToolbarOnStart) && (!reader.toolbarDisabled))
      reader.toolbar.showToolbar();
    reader.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    if (!reader.keepPanelOpen)
      reader.setPanelVisible(false);
  }
}
