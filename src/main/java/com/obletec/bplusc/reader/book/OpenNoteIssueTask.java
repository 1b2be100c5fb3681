/*
 * Runs after a login check to open the NoteIssue screen for the current book, passing the reader's
 * content id and book URL as extras, and then turns off selection mode.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;

class OpenNoteIssueTask extends LoginCallback2 {

	final BookReader reader;
	
	OpenNoteIssueTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        Intent intent = new Intent(reader, NoteIssue.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("NOTE_CONTENT_ID", reader.bookUrl);
        reader.startActivity(intent);
        // Selection mode is turned off after the note screen is started.
        reader.setSelectMode(false);
    }

}
