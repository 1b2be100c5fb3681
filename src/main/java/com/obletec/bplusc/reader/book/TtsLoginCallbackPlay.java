/*
 * Login callback for TtsPlaybackController. Once login completes it sets the owner's succeeded
 * flag and removes the bookmark; a cancelled login hides the bookmark icon.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;

class TtsLoginCallbackPlay extends LoginCallback2 {

	final TtsPlaybackController owner;
	
	TtsLoginCallbackPlay(TtsPlaybackController owner) {
		this.owner = owner;
	}

	@Override
    public void execute() {
        owner.succeeded = true;
        owner.reader.removeBookmark();
    }

	@Override
    public void onCancel() {
        owner.reader.addBookmarkView.setBookmarkIconVisible(false);
    }

}
