/*
 * Login callback that accepts resendRequest with either flag value and takes no action on the
 * reader.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

class ResendNoopListener implements LoginCallback {

	final BookReader reader;
	
	ResendNoopListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void resendRequest(boolean isKeep) {
        // do nothing
    }

}
