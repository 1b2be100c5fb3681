/*
 * Forwards title bar clicks to the title listener as unchecked item clicks. Nothing is sent when
 * no listener is set, or when the tapped collection or bookmark button has an invisible icon.
 */
package com.obletec.bplusc.reader;

import android.view.View;

/*default*/class TitleBarClickListener implements View.OnClickListener {
    final TitleBar titleBar;
	
	TitleBarClickListener(TitleBar titleBar) {
	    super();
		this.titleBar = titleBar;
	}
	
    @Override
    public void onClick(View v) {
        if (titleBar.titleListener != null && ((v.getTag() != ReaderButton.COLLECTION) || titleBar.collectIcon.getVisibility() != View.INVISIBLE)
             && ((v.getTag() != ReaderButton.ADDBOOKMARK) || titleBar.bookmarkIcon.getVisibility() != View.INVISIBLE)) {
            titleBar.titleListener.onItemClickChecked((ReaderButton) v.getTag(), false);
        }
    }
}
