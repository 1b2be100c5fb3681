/*
 * Handler tied to a BookReader that ignores every message it receives; its reader field is not
 * used here.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

class ReaderEmptyHandler extends Handler {

	final BookReader reader;
	
	ReaderEmptyHandler(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void handleMessage(Message msg) {
    }

}
