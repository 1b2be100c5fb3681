package com.obletec.bplusc.reader.paper;

import android.view.View;

class HideViewClickListener implements View.OnClickListener
{
  final MnPaperReader reader;
  HideViewClickListener(MnPaperReader reader) {
    this.reader = reader;
  }

  /**
   * Hides the cover frame and records that in coverClosed.
   */
  public void onClick(View view) {
    reader.coverFrame.setVisibility(View.GONE);
    reader.coverClosed = true;
  }
}
