/*
 * Runs once on the first global layout. It copies the display size into the reader's view size,
 * starts the TTS engine, sets font scale and flip mode, and then unregisters itself.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.ViewTreeObserver;

class LocalBookReaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	final LocalBookReader reader;
	
	LocalBookReaderLayoutListener(LocalBookReader reader)
	{
		this.reader=reader;
	}

	@Override
	public void onGlobalLayout()
	{
		reader.viewWidth = reader.displayMetrics.widthPixels;
		reader.viewHeight = reader.displayMetrics.heightPixels;

		reader.initTtsEngine();
		reader.setFontScale(0.167F);

		reader.setFlipMode(reader.flipMode);

		reader.pageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

	}
}
