/*
 * Login callback whose resendRequest ignores both outcomes, so a resent request changes nothing in
 * the reader.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

class ResendIgnoreListener implements LoginCallback {

	final BookReader reader;
	
	ResendIgnoreListener(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void resendRequest(boolean isKeep) {
        // do nothing;
    }

}
