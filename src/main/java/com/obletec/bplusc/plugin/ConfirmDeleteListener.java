/*
 * Click handler for the dialog's confirm button. It dismisses the dialog, then starts voice
 * reading of the dialog's book in whichever reader activity hosts the dialog. When the host is the
 * voice-management screen, that screen is finished first. The book id then goes to the first
 * reader that its static instance getter returns.
 */
package com.obletec.bplusc.plugin;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;

class ConfirmDeleteListener implements View.OnClickListener {
	final PluginSetupedDialog dialog;
	ConfirmDeleteListener(PluginSetupedDialog setupedDialog) {
		dialog = setupedDialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (dialog.getActivity() instanceof BookReader) {
			((BookReader)dialog.getActivity()).selectVoice(dialog.bookId);
		} else if (dialog.getActivity() instanceof LocalBookReader) {
			((LocalBookReader)dialog.getActivity()).onVoiceCommand(dialog.bookId);
		} else if (dialog.getActivity() instanceof MnPaperReader) {
			((MnPaperReader)dialog.getActivity()).startVoiceReading(dialog.bookId);
		} else if (dialog.getActivity() instanceof TTSManagement) {
			// The management screen is finished before the hand-off, so whichever reader still has
			// a live static instance takes over. If no reader is live, no reading starts.
			dialog.getActivity().finish();
			if (BookReader.getInstance() != null) {
				BookReader.getInstance().selectVoice(dialog.bookId);
			} else if (LocalBookReader.getInstance() != null) {
				LocalBookReader.getInstance().onVoiceCommand(dialog.bookId);
			} else if (MnPaperReader.getInstance() != null) {
				MnPaperReader.getInstance().startVoiceReading(dialog.bookId);
			}
		}					
	}
}
