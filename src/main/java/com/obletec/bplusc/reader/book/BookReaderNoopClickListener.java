/*
 * Click listener tied to a BookReader that does nothing on any click; the stored reader is never
 * read here.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class BookReaderNoopClickListener implements View.OnClickListener {

	final BookReader reader;
	
	BookReaderNoopClickListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(View v) {
	}

}
