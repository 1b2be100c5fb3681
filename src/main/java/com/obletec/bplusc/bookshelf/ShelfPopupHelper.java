/*
 * Keeps at most one search popup open. Showing first dismisses any earlier popup, then drops the
 * new one below the anchor, raised by a sixth of the title bar height; e.g. 48 px raises it 8 px.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.beldetix.client.R;

public class ShelfPopupHelper {

	private PopupWindow popupWindow;

	public void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public void showPopup(Context context, View anchor) {
		dismissPopup();
		popupWindow = new SearchPopupWindow(context);
		int titleHeight =  (int) context.getResources().getDimension(R.dimen.top_title_height);
		int offset = titleHeight / 6;
		popupWindow.showAsDropDown(anchor, 0, -offset);
	}

}
