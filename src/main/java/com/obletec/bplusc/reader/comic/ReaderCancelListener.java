/*
 * On cancel, clears the reader's needRefreshChapter flag and sets its ignoreResults flag.
 */
package com.obletec.bplusc.reader.comic;

class ReaderCancelListener implements com.obletec.bplusc.view.CancelListener
{
    ReaderCancelListener(ComicReader r)
    {
        reader = r;
    }
    
    @Override
    public void cancel()
    {
        reader.needRefreshChapter = false;
        reader.ignoreResults = true;
    }
    
    private final ComicReader reader;
}
