/*
 * Runs as a login callback for a DownloadContentController and picks its work from the
 * controller's last message code. Codes 20 and 82 flip the pending-resend flag, cancelling the
 * resend if one is already pending; 20 also resends the current data through a new presenter.
 * Codes 77 and 94 resume the controller, and any other code does nothing.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

class ControllerStateTask extends LoginCallback2 {
	final DownloadContentController controller;
	ControllerStateTask(DownloadContentController host) {
		super();
		controller = host;
	}

	@Override
	public void execute() {
		switch (controller.lastMessageWhat) {
		case 20:
			if (controller.resendPending) {
				controller.cancelPendingResend();
			}
			else {
				controller.resendPending = true;
			}
			controller.downloadPresenter = new DownloadContentPresenter(
					DownloadContentController.context, controller.handler,
					DownloadAction.GENERALIZATION_HTTP);
			// Without a bundle, the null is passed to sendWithArgs as it is. With one, the bundle
			// is cleared first so that only the current data goes out.
			if (controller.requestBundle != null) {
				controller.requestBundle.clear();
				controller.requestBundle.putSerializable("downloadData", controller.currentData);
			}
			controller.downloadPresenter.sendWithArgs(controller.requestBundle);
			break;
		case 77:
			controller.resumeOrder();
			break;
		case 82:
			if (controller.resendPending) {
				controller.cancelPendingResend();
			}
			else {
				controller.resendPending = true;
			}
			break;
		case 94:
			controller.resumeRequest();
			break;
		}
	}

	@Override
	public void onCancel() {
	}
};
