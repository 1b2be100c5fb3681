/*
 * Opens a delete prompt for the long-pressed note in ChapterListView, using the note's noteId and
 * the view's contentId.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.BookReader;

import java.util.Map;

class NoteLongClickListener implements AdapterView.OnItemLongClickListener {
	final ChapterListView chapterList;

	NoteLongClickListener(ChapterListView chapterListView) {
		chapterList = chapterListView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Acts when there is no context, a host other than BookReader, or a BookReader with its
		// chapter list open.
		if (chapterList.context == null || !(chapterList.context instanceof BookReader)
				|| ((BookReader) chapterList.context).isChapterListOpen()) {
			// position indexes notes directly, so the list must match the rows shown.
			Map tempNote = (Map) chapterList.notes.get(position);
			String contentIdTemp = chapterList.contentId;
			String noteId = (String) tempNote.get("noteId");
			chapterList.showDeleteAlert(3, contentIdTemp, noteId);
		}
		// Returning true consumes the long press in every case, including when the prompt is
		// skipped.
		return true;
	}
}
