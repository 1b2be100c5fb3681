package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.view.CancelListener;

class PaperDialogCancelListener implements CancelListener {
	final MnPaperReader reader;

	PaperDialogCancelListener(MnPaperReader mnPaperReader) {
		reader = mnPaperReader;
	}

	/**
	 * The reader is finished only when keepAlive is not set. dismissDialogs runs in both cases.
	 */
	@Override
	public void cancel() {
		if (!reader.keepAlive) {
			reader.finish();
		}
		reader.dismissDialogs();
	}

}
