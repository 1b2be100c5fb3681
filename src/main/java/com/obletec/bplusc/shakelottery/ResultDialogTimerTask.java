/*
 * Runs on the timer thread: it posts message 0 to the dialog's handler and then has the dialog
 * cancel its timeout.
 */
package com.obletec.bplusc.shakelottery;

import java.util.TimerTask;

class ResultDialogTimerTask extends TimerTask {
	final ResultDialog dialog;

	ResultDialogTimerTask(ResultDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.handler.sendEmptyMessage(0);
		dialog.cancelTimeout();
	}
}
