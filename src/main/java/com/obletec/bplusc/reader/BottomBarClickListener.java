package com.obletec.bplusc.reader;

import android.view.View;

class BottomBarClickListener implements View.OnClickListener {
    final BottomBar bottomBar;
    
	BottomBarClickListener(BottomBar bottomBar) {
	    super();
		this.bottomBar = bottomBar;
	}

    @Override
    public void onClick(View v) {
        // The tag must be a ReaderButton. The selection highlight updates even when no listener is
        // set.
        ReaderButton type = (ReaderButton) v.getTag();
        bottomBar.selectButton(type);
        if (bottomBar.listener != null)
            bottomBar.listener.onItemClick((ReaderButton) v.getTag());
    }
}
