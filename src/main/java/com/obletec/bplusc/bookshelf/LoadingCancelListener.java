/*
 * Cancel hook of the connect-network loading dialog. It aborts the authentication in progress and
 * sets loadingStatus back to -1, so the next dispatch starts a fresh auto-login.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelListener;

class LoadingCancelListener implements CancelListener {
    final LocalLoginUtil owner;
    
    LoadingCancelListener(LocalLoginUtil owner) {
        this.owner = owner;
    }


    @Override
    public void cancel() {
        owner.loginHelper.cancelAuthenticate();
        owner.loadingStatus = -1;
    }

}
