/*
 * Passes download messages to its CoverImageLoader; codes 20 and 1 send the update broadcast and
 * other codes are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class CoverImageHandler extends Handler {

	final CoverImageLoader owner;

	CoverImageHandler(CoverImageLoader owner) {
		this.owner = owner;
	}

	@Override
    public void handleMessage(Message msg) {
        if (msg.what == 20 || msg.what == 1) {
            owner.sendUpdateBroadcast();
        }
    }

}
