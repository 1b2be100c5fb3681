/*
 * Click listener that records a previous-chapter tracking event and then asks the activity to play
 * the previous chapter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 播放上一章的监听
 * 
 * 
 */
class PreviousChapterClickListener implements android.view.View.OnClickListener
{

    PreviousChapterClickListener(ListeningBookActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.startTrackOnEvent("list_prevChapter", "");
        activity.playPreviousChapter();
    }

    final ListeningBookActivity activity;
}
