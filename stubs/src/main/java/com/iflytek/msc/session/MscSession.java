// Stand-in for the iFlytek speech SDK's com.iflytek.msc.session.MscSession: base of the speech
// sessions (recognition, verification); holds the context, the init parameters and the running
// controller.
package com.iflytek.msc.session;

import android.content.Context;

import com.iflytek.msc.controller.BaseController;

public abstract class MscSession {
	public final Context context;

	protected final String initParams;

	public BaseController mscer;

	protected MscSession(Context context, String initParams) {
		this.context = context;
		this.initParams = initParams;
	}

	/** A session can start while no controller of it is running. */
	protected boolean isAvaible() {
		return mscer == null || !mscer.isRunning();
	}

	protected abstract boolean destroy();
}
