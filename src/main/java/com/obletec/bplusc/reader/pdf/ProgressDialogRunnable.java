/*
 * Runs a task on the calling thread and then, even if the task throws, posts a dismissal of the
 * progress dialog to the given handler.
 */
package com.obletec.bplusc.reader.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

class ProgressDialogRunnable implements Runnable
{

  private final Runnable dismissTask = new DismissDialogRunnable(this);
  private final Runnable work;
  private final Handler handler;
  final ProgressDialog dialog;

  public ProgressDialogRunnable(Activity activity, Runnable task, ProgressDialog progressDialog, Handler uiHandler)
  {
    dialog = progressDialog;
    work = task;
    handler = uiHandler;
  }

  public void run()
  {
    try {
      work.run();
    } finally {
      // Posting instead of dismissing directly keeps the dialog call on the handler's thread.
      this.handler.post(this.dismissTask);
    }
  }
}
