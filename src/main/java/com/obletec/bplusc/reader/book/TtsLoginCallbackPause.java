/*
 * Login callback for TtsPlaybackController. After login it marks the owner as succeeded and adds a
 * bookmark; on cancel it hides the bookmark icon.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;

class TtsLoginCallbackPause extends LoginCallback2 {

	final TtsPlaybackController owner;
	
	TtsLoginCallbackPause(TtsPlaybackController owner) {
		this.owner = owner;
	}

	@Override
    public void execute() {
        owner.succeeded = true;
        owner.reader.addBookmark();
    }

	@Override
    public void onCancel() {
        owner.reader.addBookmarkView.setBookmarkIconVisible(false);
    }

}
