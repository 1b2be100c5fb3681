/*
 * Handles a tap on a chapter row by storing that row's chapter id and name on the block and then
 * opening the reader for it.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.view.View;
import android.widget.AdapterView;


//添加点击事件
class ChapterItemClickListener implements AdapterView.OnItemClickListener
{
    final ChapterListBlock owner;

    ChapterItemClickListener(final ChapterListBlock block)
    {
        owner = block;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
    {
        // The row id, cast to int, is the index into items.
        owner.chapterId = owner.items.get((int)id).getChapterId();
        owner.chapterName = owner.items.get((int)id).getChapterName();
        owner.openReader(owner.chapterId, owner.chapterName);
    }
}
