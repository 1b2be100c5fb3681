/*
 * Reacts to a finished login on behalf of the download handler's controller. On failure nothing
 * happens; on success the request code picks what is replayed. Codes 20, 8 and 82 first flip the
 * controller's resendPending state: a pending resend is cancelled if one was marked, and one is
 * marked otherwise. Any other code does nothing.
 */
package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.DownloadContentPresenter;

/**
 * 重发请求回调
 */
class ResendRequestCallback implements LoginCallback {

    final int                requestCode;
    final DownloadContentHandler owner;

    ResendRequestCallback(DownloadContentHandler owner, int requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public void resendRequest(boolean success) {
        if (success) {
            if (requestCode == 20) {
                if (owner.controller.resendPending) {
                    owner.controller.cancelPendingResend();
                } // end of if (resendPending)
                else {
                    owner.controller.resendPending = true;
                }

                // Code 20 builds a new generalization presenter on the controller's handler and
                // sends the controller's bundle, refilled with only currentData; a null bundle is
                // sent as null.
                owner.controller.downloadPresenter = new DownloadContentPresenter(DownloadContentController.context, owner.controller.handler, DownloadAction.GENERALIZATION_HTTP);

                if (owner.controller.requestBundle != null) {
                    owner.controller.requestBundle.clear();
                    owner.controller.requestBundle.putSerializable("downloadData", owner.controller.currentData);
                }

                owner.controller.downloadPresenter.sendWithArgs(owner.controller.requestBundle);

            }
            else if (requestCode == 8) {
                if (owner.controller.resendPending) {
                    owner.controller.cancelPendingResend();
                } // end of if(resendPending)
                else {
                    owner.controller.resendPending = true;
                }
                // Code 8 replays the controller's last request, while code 82 below only updates
                // the pending flag.
                owner.controller.resendLastRequest();
            }
            else if (requestCode == 82) {
                if (owner.controller.resendPending) {
                    owner.controller.cancelPendingResend();
                } // end of if (resendPending)
                else {
                    owner.controller.resendPending = true;
                }
            }
        }
    }
}
