package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Confirm starts TTS at the first text of the page shown and clears the toolbar selection before
 * closing the prompt.
 */
class TtsConfirmClickListener implements View.OnClickListener
{
	final LocalBookReaderBottomBarListener parentListener;

	final ReaderDialog dialog;

	TtsConfirmClickListener(LocalBookReaderBottomBarListener parentListener, ReaderDialog dialog)
	{
		this.parentListener = parentListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		parentListener.reader.startTts(true);
		parentListener.reader.toolsBar.setBottomBarMode(null);
		dialog.dismiss();
	}
}
