package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;

class ToolbarHideHandler extends Handler
{
  final MnPaperReader reader;
  ToolbarHideHandler(MnPaperReader reader) {
    this.reader = reader;
  }

  public void handleMessage(Message msg) {
    // Runs only while the toolbar exists and is shown. The panel stays visible if the menu is open
    // or TTS is playing.
    if ((reader.toolsBar != null) && (reader.toolsBar.isShown()) && (MnPaperReader.instance != null)) {
      reader.toolsBar.hide();
      if ((!reader.toolsBar.isShowing()) && (!reader.ttsPlaying))
        reader.toolsBar.hidePanel();
    }
  }
}
