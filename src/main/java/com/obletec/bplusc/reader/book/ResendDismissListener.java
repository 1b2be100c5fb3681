/*
 * Login callback for a resent request that ignores the isKeep flag and leaves the reader
 * untouched.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

class ResendDismissListener implements LoginCallback {

	final BookReader reader;
	
	ResendDismissListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void resendRequest(boolean isKeep) {
    	// do nothing;
	}

}
