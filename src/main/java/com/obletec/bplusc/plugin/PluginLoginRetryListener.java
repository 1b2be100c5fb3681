/*
 * Login callback for PluginInfo's session error dialog. When a resend is requested, it sends the
 * presenter's request again through the handler's PluginInfo.
 */
package com.obletec.bplusc.plugin;

import com.obletec.bplusc.login.LoginCallback;

class PluginLoginRetryListener implements LoginCallback 
{
	final PluginInfoHandler handler;
	
	PluginLoginRetryListener(PluginInfoHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void resendRequest(boolean resend) 
	{
		if (resend)
		{
			handler.pluginInfo.presenter.sendRequest();
		}
	}
}
