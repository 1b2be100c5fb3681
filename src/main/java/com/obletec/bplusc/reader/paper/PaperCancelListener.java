/*
 * On cancel, finishes the reader unless its keepAlive flag is set, and in both cases dismisses its
 * dialogs.
 */
package com.obletec.bplusc.reader.paper;

import com.obletec.bplusc.view.CancelListener;

class PaperCancelListener implements CancelListener{
	final MnPaperReader reader;
	PaperCancelListener(MnPaperReader mnPaperReader){
		reader = mnPaperReader;
	}
	@Override
	public void cancel() {
		if(!reader.keepAlive){
			reader.finish();
		}
		reader.dismissDialogs();
	}

}
