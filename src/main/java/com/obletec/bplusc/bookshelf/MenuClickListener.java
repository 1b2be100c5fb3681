/*
 * Menu-button handler shared by two screens. Built for LocalFileActivity, it opens that activity's
 * options menu. Built for LocalMainActivity, it toggles the bookshelf menu and logs a tracking
 * event when the shelf is shown, and otherwise opens the web page's menu list.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    
    final LocalMainActivity activity;

    /** The local-file screen, whose menu button opens its options menu. */
    final LocalFileActivity fileActivity;
    
    MenuClickListener(LocalMainActivity activity) {
        this.activity = activity;
        this.fileActivity = null;
    }

    MenuClickListener(LocalFileActivity activity) {
        this.activity = null;
        this.fileActivity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Exactly one of the two fields is non-null, depending on which constructor ran.
        if (fileActivity != null) {
            fileActivity.openOptionsMenu();
            return;
        }
        if (activity.isBookShelfShown()) {
            activity.startTrackOnEvent("bs_click_menuIcon","");
            activity.bookShelf.toggleMenu(false);
        } else {
            activity.webPage.startMenuList();
        }
    }
}
