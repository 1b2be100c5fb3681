/*
 * Retry for the update check after a session error. When resend is true, it reopens the loading
 * dialog and sends the presenter kept in page.loader again.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;

class ResultRetryCallback implements LoginCallback
{
	final ResultHandler resultHandler;

	ResultRetryCallback(ResultHandler resultHandler)
	{
		this.resultHandler = resultHandler;
	}
	
	@Override
	public void resendRequest(boolean resend)
	{
		if (resend)
		{
			resultHandler.page.showLoadingDialog();
			resultHandler.page.loader.sendWithArgs((Bundle) null);
		}
	}
}
