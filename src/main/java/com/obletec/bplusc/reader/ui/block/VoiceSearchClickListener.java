/*
 * Starts a ReaderNavigator with the search block's context and the "ACTIVITY" argument when the
 * voice button is tapped.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.reader.voice.ReaderNavigator;

class VoiceSearchClickListener implements View.OnClickListener{

    final SearchBlockView searchBlock;

	VoiceSearchClickListener(SearchBlockView searchBlock) {
		this.searchBlock = searchBlock;
	}

	@Override
	public void onClick(View view) {
        new ReaderNavigator(searchBlock.context, "ACTIVITY", "").start();
	}
}
