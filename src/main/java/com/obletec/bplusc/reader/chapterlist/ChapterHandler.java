/*
 * Forwards each message to the chapter list block's dispatchMessage, turning arg1 into a text code
 * and passing obj as its data.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.os.Handler;
import android.os.Message;

class ChapterHandler extends Handler
{
    final ChapterListBlock owner;

    ChapterHandler(final ChapterListBlock block)
    {
        owner = block;
    }

    @Override
    public void handleMessage(final Message message)
    {
        owner.dispatchMessage(String.valueOf(message.arg1), message.obj);
    }
}
