/*
 * Empties the search block's keyword box when the clear button is tapped; text watchers on the box
 * are told of the change as with typed edits.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {

    final SearchBlockView searchBlock;

	ClearTextClickListener(SearchBlockView searchBlock) {
		this.searchBlock = searchBlock;
	}

	@Override
	public void onClick(View v) {
		searchBlock.keyWordEdit.setText("");
	}
}
