/*
 * Forwards read-mode changes to the reader's applyReadMode and auto-play changes to
 * onAutoPlayModeChecked, passing the button tag unchanged.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.reader.ReadModeListener;
import com.obletec.bplusc.reader.ReaderButton;

class ReaderEventListener implements ReadModeListener
{
    ReaderEventListener(ComicReader r)
    {
        reader = r;
    }
    @Override
    public void onReadModeChanged(ReaderButton tag) 
    {
        reader.applyReadMode(tag);
    }
    @Override
    public void onAutoPlayModeChanged(ReaderButton tag) 
    {
        reader.onAutoPlayModeChecked(tag);
    }
    
    private final ComicReader reader;
}
