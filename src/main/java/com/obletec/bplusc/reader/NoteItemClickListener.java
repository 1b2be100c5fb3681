/*
 * Opens the editor for a tapped note. It takes the note map at the tapped position, pulls its text
 * and id, and passes an EditNoteAction to LoginHelper.login, so the editor is started by that
 * action's execute.
 */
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
     * @param chapterListView 图书和期刊章节列表
     */
    NoteItemClickListener(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {
        // Same guard as the bookmark list: the tap is ignored only when the context is a
        // BookReader whose chapter list is not open.
        if ((chapterListView.context == null)
                || (!(chapterListView.context instanceof BookReader))
                || (((BookReader) chapterListView.context).isChapterListOpen())) {
            
            // Note entries are maps keyed noteContent and noteId; the content id comes from the
            // list, not from the note.
            Map note = (Map) chapterListView.notes.get(position);
            final String contentId = chapterListView.contentId;           
            //我的笔记
            final String noteContent = (String) note.get("noteContent");          
            final String noteId = (String) note.get("noteId");
            
            LoginHelper.login(chapterListView.context, new EditNoteAction(this,
                    contentId, noteContent, noteId));
        }
    }
}
