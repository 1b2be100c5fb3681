/*
 * A login callback whose execute step makes the listening-book activity request chapter
 * information.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback2;

class ActivityActionTask extends LoginCallback2 {
	ActivityActionTask(ListeningBookActivity activity) {
		this.activity = activity;
	}

	public void execute() {
		activity.requestChapterInfo();
	}

	final ListeningBookActivity activity;
}
