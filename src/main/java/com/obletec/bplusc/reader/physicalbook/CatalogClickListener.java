package com.obletec.bplusc.reader.physicalbook;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;

/**
 * After the session error of an update check is resolved, the check is sent again.
 */
class CatalogClickListener implements LoginCallback {
    final CartMessageHandler handler;

    CatalogClickListener(CartMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            ShoppingCartPanel owner = handler.owner;
            owner.showRefreshDialog();
            owner.presenter = new CheckUpdatePresenter(owner.mParent, owner.presenterHandler);
            owner.presenter.sendWithArgs((Bundle) null);
        }
    }
}
