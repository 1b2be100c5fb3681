package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.book.BookReader;

import java.util.Map;

/**
 * 点击笔记的点击事件监听器
 * 继承自OnItemClickListener
 */
class NoteItemClickListener implements AdapterView.OnItemClickListener {

    final ChapterListView chapterListView;

    /**
     * 点击笔记的点击事件监听器
     * @param paramChapterListView 图书和期刊章节列表
     */
    NoteItemClickListener(ChapterListView paramChapterListView) {
        this.chapterListView = paramChapterListView;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView,
            View paramView, int position, long paramLong) {
        // Same gate as the bookmark list: the click is ignored only when the context is a
        // BookReader whose chapter list is closed.
        if ((chapterListView.context == null)
                || (!(chapterListView.context instanceof BookReader))
                || (((BookReader) chapterListView.context).isChapterListOpen())) {
            
            // position indexes notes directly, so notes must be in the same order as the list
            // rows.
            Map localMap = (Map) chapterListView.notes.get(position);
            final String contentId = chapterListView.contentId;           
            //我的笔记
            final String noteContent = (String) localMap.get("noteContent");          
            final String noteId = (String) localMap.get("noteId");
            
            // The editor opens from EditNoteAction.execute, which is called through LoginHelper.
            // The values are captured now from the clicked row.
            LoginHelper.login(chapterListView.context, new EditNoteAction(this,
                    contentId, noteContent, noteId));
        }
    }
}
