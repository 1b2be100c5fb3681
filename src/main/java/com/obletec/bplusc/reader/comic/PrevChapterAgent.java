/*
 * Runs as a LoginCallback2 action that logs entry and moves the reader to the previous chapter.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoginCallback2;

class PrevChapterAgent extends LoginCallback2
{
    PrevChapterAgent(ComicReader r)
    {
        reader = r;
    }
    @Override
    public void execute()
    {
    	AppLogger.info("ComicReader", "mPrevChapterAgent entered");
        reader.gotoPrevChapter();
    }
    
    private final ComicReader reader;
}
