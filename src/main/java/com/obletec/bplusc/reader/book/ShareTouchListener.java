/*
 * Colours a share option with the pressed colour while it is touched and resets it to black on
 * release or cancel.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class ShareTouchListener implements View.OnTouchListener {
	final ShareDialog dialog;

	ShareTouchListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The values 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL; moves
		// leave the colour unchanged.
		switch (event.getAction()) {
		case 0:
			v.setBackgroundColor(ThemeResources
					.getColor(R.color.share_list_dialog_button_background_press));
			break;
		case 1:
			v.setBackgroundColor(Color.BLACK);
			break;
		case 3:
			v.setBackgroundColor(Color.BLACK);
			break;
		}
		// Returning false leaves the event unconsumed, so the layout's click listener still fires.
		return false;
	}
}
