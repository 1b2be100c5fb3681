/*
 * Handler that forwards each message to the reader's handleResult as arg1 turned into a string,
 * then what and obj, skipping all messages once the reader is finishing.
 */
package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;

class ReaderHandler extends Handler {

	final BookReader reader;
	
	ReaderHandler(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void handleMessage(Message msg) {
        if (reader.finishing) {
            return;
        }
        reader.handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
    }

}
