/*
 * Retry for the catalog request after a session error. Only when resend is true and the code is 21
 * does it recheck the channel's Wi-Fi notice and request again.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.login.LoginCallback;

class RetryRequestCallback implements LoginCallback
{
	final MessageHandler handler;
	final int what;

	RetryRequestCallback(MessageHandler messageHandler, int i)
	{
		this.handler = messageHandler;
		this.what = i;
	}
	
	@Override
	public void resendRequest(boolean resend)
	{
		if ((resend) && (what == 21))
		{
			handler.page.checkListenChannelWifi();
			handler.page.sendRequest();
		}
	}
}
