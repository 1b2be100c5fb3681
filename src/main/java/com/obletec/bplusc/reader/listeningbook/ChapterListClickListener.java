/*
 * Handles a tap on the chapter list icon by logging a tracking event and then showing the
 * activity's chapterListView, which must be non-null here.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 点击章节列表图标时的OnClickListener实现。
 * 将弹出章节列表界面。
 */
class ChapterListClickListener implements View.OnClickListener {

    final ListeningBookActivity activity;
    
    ChapterListClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.startTrackOnEvent("list_click_listIcon", "");
        activity.chapterListView.show();
    }
}
