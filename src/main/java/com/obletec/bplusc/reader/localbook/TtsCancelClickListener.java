/*
 * Cancel on the first-use TTS prompt still opens the reader's TTS panel, and then closes the
 * prompt.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class TtsCancelClickListener implements View.OnClickListener
{
	final LocalBookReaderBottomBarListener parentListener;

	final ReaderDialog dialog;

	TtsCancelClickListener(LocalBookReaderBottomBarListener parentListener, ReaderDialog dialog)
	{
		this.parentListener = parentListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		parentListener.reader.showTtsPanel();
		dialog.dismiss();
	}
}
