/*
 * Routes title-bar clicks by view id. The back button finishes the activity, the catalog button
 * opens the chapter list, and the menu button builds the popup menu and adds it to the window when
 * it has no parent yet.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.view.View;

import com.beldetix.client.R;

class TitleClickListener implements View.OnClickListener
{
    final FascicleManagerView owner;

    TitleClickListener(FascicleManagerView managerview)
    {
        owner = managerview;
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.download_manage_title_button:
            ((FascicleActivity) owner.context).finish();
            break;

        // 99 and 97 are catalogButtonId and menuButtonId in FascicleManagerView; change both
        // together.
        case 99:
            owner.openChapterList();
            break;

        case 97:
            owner.reportEvent("ps_click_menu", "");
            owner.showPopupMenu();
            // showPopupMenu only builds the panel, so the panel is added to the window here, in
            // the same way dispatchKeyEvent does for the menu key.
            if (owner.popupMenu.getParent() == null)
            {
                owner.windowManager.addView(owner.popupMenu, owner.popupLayoutParams);
            }
            break;

        }
    }
}
