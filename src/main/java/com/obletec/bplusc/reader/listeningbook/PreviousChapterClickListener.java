package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 播放上一章的监听
 * 
 * 
 */
class PreviousChapterClickListener implements android.view.View.OnClickListener
{

    PreviousChapterClickListener(ListeningBookActivity listeningbookactivity)
    {
        super();
        activity = listeningbookactivity;
    }

    public void onClick(View v)
    {
        activity.startTrackOnEvent("list_prevChapter", "");
        // The switch is prepared before the previous chapter plays. The panel refreshes only if a
        // current chapter exists afterwards.
        activity.prepareChapterSwitch();
        activity.playPreviousChapter();
        if(activity.currentChapter != null){
            activity.chapterPanel.update(activity.currentChapter);
        }
    }

    final ListeningBookActivity activity;
}
