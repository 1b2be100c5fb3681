package com.obletec.bplusc.httpservice.service;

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
		// A state not listed here does nothing.
		switch (controller.state) {
		case 20:
			// The first pass only sets confirmed. A later pass with confirmed set calls proceed.
			if (controller.confirmed) {
				controller.proceed();
			}
			else {
				controller.confirmed = true;
			}
			// For state 20 the request is sent whether or not proceed ran, and always after it.
			controller.downloadPresenter = new DownloadContentPresenter(
					DownloadContentController.context, controller.handler,
					com.obletec.bplusc.httpservice.model.DownloadAction.GENERALIZATION_HTTP);
			// A null requestBundle is sent as null.
			if (controller.requestBundle != null) {
				controller.requestBundle.clear();
				controller.requestBundle.putSerializable("downloadData", controller.downloadData);
			}
			controller.downloadPresenter.sendWithArgs(controller.requestBundle);
			break;
		case 77:
			controller.resumeOrder();
			break;
		case 82:
			if (controller.confirmed) {
				controller.proceed();
			}
			else {
				controller.confirmed = true;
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
