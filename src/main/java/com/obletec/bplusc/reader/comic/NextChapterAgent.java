/*
 * Runs as a LoginCallback2 action that logs entry and moves the reader to the next chapter.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoginCallback2;

class NextChapterAgent extends LoginCallback2
{
    NextChapterAgent(ComicReader r)
    {
        reader = r;
    }
    @Override
    public void execute()
    {
    	AppLogger.info("ComicReader", "mNextChapterAgent entered");
        reader.gotoNextChapter();
    }
    
    private final ComicReader reader;
}
