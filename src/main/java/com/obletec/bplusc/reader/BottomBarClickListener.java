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
        // The tag must be a ButtonType. The selection highlight updates even when no listener is
        // set.
        ButtonType type = (ButtonType) v.getTag();
        bottomBar.selectButton(type);
        if (bottomBar.barListener != null)
            bottomBar.barListener.onItemClick((ButtonType) v.getTag());
    }
}
