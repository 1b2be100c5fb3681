/*
 * Click listener that records a next-chapter tracking event and then asks the activity to play the
 * next chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 播放下一章的监听
 * 
 * 
 */
class NextChapterClickListener implements android.view.View.OnClickListener
{

    NextChapterClickListener(ListeningBookActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.startTrackOnEvent("list_nextChapter", "");
        activity.playNextChapter();
    }

    final ListeningBookActivity activity;
}
