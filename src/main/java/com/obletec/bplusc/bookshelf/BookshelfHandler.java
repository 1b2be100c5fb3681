/*
 * Handler on the looper of the thread that creates it; only messages whose what is 20 refresh the
 * shelf adapter, and all others are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

final class BookshelfHandler extends Handler {
	private final LocalBookShelf2 owner;

	BookshelfHandler(LocalBookShelf2 owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (20 == msg.what) {
			owner.notifyAdapter();
		}
	}
}
