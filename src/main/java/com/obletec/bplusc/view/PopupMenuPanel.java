package com.obletec.bplusc.view;

import android.content.Context;
import android.view.WindowManager;

/**
 * The options menu of the store's main page; a {@link CenterMenuPanel} under the names that page
 * uses.
 */
public class PopupMenuPanel extends CenterMenuPanel {

    public PopupMenuPanel(Context context, Integer[] icons, Integer[] titles, Integer[] actionIds) {
        super(context, icons, titles, actionIds);
    }

    public void attachToWindow(WindowManager wm) {
        setWindowManager(wm);
    }

    /** Makes the given item usable; the page calls it for its login entry. */
    public void setMenuMode(int index) {
        enableItem(index);
    }
}
