/*
 * One-shot global layout listener: on the first layout pass it shows the toolbar unless the
 * reader's fromNotice flag is set, unregisters itself, then hides the panel unless TTS is playing.
 */
package com.obletec.bplusc.reader.paper;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final MnPaperReader reader;
  LayoutReadyListener(MnPaperReader reader) {
    this.reader = reader;
  }

  public void onGlobalLayout() {
    if (!reader.fromNotice)
      reader.toolsBar.showToolbar();
    reader.readerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    if (!reader.ttsPlaying)
      reader.toolsBar.hidePanel();
  }
}
