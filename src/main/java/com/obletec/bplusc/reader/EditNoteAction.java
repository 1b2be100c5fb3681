/*
 * Opens the note editor for an existing note once login has succeeded. It is handed to
 * LoginHelper.login by NoteItemClickListener. execute starts NoteIssue in update mode with the
 * content id, note text and note id, using request code 10, so the result returns to the
 * BookReader that started it.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.NoteIssue;

/**
 * 编辑笔记的动作
 * 继承自LoginCallback2
 */
class EditNoteAction extends LoginCallback2 {
    final NoteItemClickListener outer;
    final String contentId;
    final String noteContent;
    final String noteId;

    /**
     * 编辑笔记的动作
     * @param noteItemClickListener 点击笔记的点击事件监听器
     * @param contentId 内容ID
     * @param noteContent 笔记内容
     * @param noteId 笔记ID
     */
    EditNoteAction(NoteItemClickListener noteItemClickListener,String contentId
            ,String noteContent,String noteId) {
        this.outer = noteItemClickListener;
        this.contentId = contentId;
        this.noteContent = noteContent;
        this.noteId = noteId;
    }

    @Override
    public void execute() {
        // The context serves both as the Intent's origin and, after a cast, as the activity that
        // starts NoteIssue, so it must be a BookReader.
        Intent intent = new Intent(outer.chapterListView.context,
                NoteIssue.class);
        intent.putExtra("CONTENT_ID_TAG", this.contentId);
        // The note's text travels under the NOTE_CONTENT_ID key.
        intent.putExtra("NOTE_CONTENT_ID", this.noteContent);
        intent.putExtra("NOTE_ID_TAG", this.noteId);
        // The value "update" under mIsUpdateFlag is what this Intent sends to request an edit of
        // the note given by NOTE_ID_TAG.
        intent.putExtra("mIsUpdateFlag", "update");
        ((BookReader) outer.chapterListView.context).startActivityForResult(
                intent, 10);
    }
}
