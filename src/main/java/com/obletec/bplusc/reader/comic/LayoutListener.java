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
        // Re-lays out the toolbar popup on every global layout pass.
        reader.toolsBar.popup.updateLayout();
    }
    
    private final ComicReader reader;
}
