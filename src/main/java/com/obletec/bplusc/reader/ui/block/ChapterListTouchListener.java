/*
 * Consumes move events on the chapter list by returning true, and lets every other touch action
 * fall through to the list.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.MotionEvent;
import android.view.View;

/** Consumes move events on the chapter list. */
class ChapterListTouchListener implements View.OnTouchListener {
	
	final ChapterListBlock2 owner;
	
	ChapterListTouchListener(ChapterListBlock2 block) {
		owner = block;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return false;
	}
}
