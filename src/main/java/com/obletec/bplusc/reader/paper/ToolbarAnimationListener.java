/*
 * Animation listener for the reader toolbar: when an animation it listens to ends, it posts a
 * single reused runnable that completes the hide on the toolbar's thread. Start and repeat do
 * nothing.
 */
package com.obletec.bplusc.reader.paper;

import android.view.animation.Animation;

class ToolbarAnimationListener implements Animation.AnimationListener
{
  final MnPaperReaderToolbar toolbar;
  private Runnable hideRunnable;

  ToolbarAnimationListener(MnPaperReaderToolbar toolbar) {
    this.toolbar = toolbar;
    this.hideRunnable = new ToolbarHideRunnable(this);
  }

  public void onAnimationEnd(Animation animation) {
    this.toolbar.post(this.hideRunnable);
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
