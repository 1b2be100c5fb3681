/*
 * When the login callback asks for a resend after a session error, this resends FontManagement's
 * request through its requestSender.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.login.LoginCallback;

class FontLoginRetryListener implements LoginCallback 
{
	final FontManagementHandler handler;
	
	FontLoginRetryListener(FontManagementHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void resendRequest(boolean resend) 
	{
		if (resend) 
		{
			handler.fontManagement.requestSender.sendRequest();
		}
	}
}
