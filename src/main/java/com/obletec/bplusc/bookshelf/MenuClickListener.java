package com.obletec.bplusc.bookshelf;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    
    final LocalMainActivity activity;
    
    MenuClickListener(LocalMainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // On the bookshelf this opens the bookshelf menu, otherwise the web page's menu list.
        if (activity.isBookShelfShown()) {
            activity.startTrackOnEvent("bs_click_menuIcon","");
            activity.bookShelf.openMenu(false);
        } else {
            activity.webPage.startMenuList();
        }
    }
}
