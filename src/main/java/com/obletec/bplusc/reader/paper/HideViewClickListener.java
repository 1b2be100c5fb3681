package com.obletec.bplusc.reader.paper;

import android.view.View;

class HideViewClickListener implements View.OnClickListener
{
  final MnPaperReader reader;
  HideViewClickListener(MnPaperReader paramMnPaperReader) {
    this.reader = paramMnPaperReader;
  }

  /**
   * Hides the tip view and records that in tipClosed.
   */
  public void onClick(View paramView) {
    reader.coverFrame.setVisibility(View.GONE);
    reader.bakImageSaved = true;
  }
}
