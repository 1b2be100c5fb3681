package com.obletec.bplusc.reader.comic;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    LayoutListener(ComicReader r)
    {
        reader = r;
    }
    @Override
    public void onGlobalLayout()
    {
        // Re-lays out the open toolbar popup on every global layout pass.
        if (reader.toolsBar != null && reader.toolsBar.isPopupShowing()) {
            reader.toolsBar.popupWindow.update();
        }
    }
    
    private final ComicReader reader;
}
