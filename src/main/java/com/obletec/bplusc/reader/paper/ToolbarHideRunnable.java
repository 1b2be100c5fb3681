/*
 * Runnable posted at animation end that calls completeHide on the listener's toolbar.
 */
package com.obletec.bplusc.reader.paper;

class ToolbarHideRunnable implements Runnable
{
  final ToolbarAnimationListener listener;
  ToolbarHideRunnable(ToolbarAnimationListener listener) {
    this.listener = listener;
  }

  public void run() {
    this.listener.toolbar.completeHide();
  }
}
