// Stand-in for the iFlytek speech SDK's com.iflytek.msc.controller.BaseController: one running
// speech session's controller, with its parameters ("key=value,key=value") and its library dir.
package com.iflytek.msc.controller;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.msc.util.FileUtil;

public class BaseController {
	protected final Context context;

	private final Bundle config = new Bundle();

	protected boolean running;

	public BaseController(Context context) {
		this.context = context;
	}

	/** Adds "key=value" pairs, separated by commas, to the configuration. */
	public void addParams(String params) {
		if (params == null) {
			return;
		}
		for (String pair : params.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				config.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	public Bundle getConfig() {
		return config;
	}

	public String getLibDirPath() {
		return FileUtil.getLibDir(context);
	}

	public boolean isRunning() {
		return running;
	}
}
