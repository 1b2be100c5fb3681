/*
 * Relays the service's answer to the presenter that created it, after handling session codes. A
 * non-empty tokenId from authenticate4 is saved, code 2005 and codes 6000 or 9011 from any other
 * interface open a session error dialog, and code 0 releases a ready service. The presenter then
 * gets the code and data bundle in every case, but not the block parcel.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.ErrorMessages;
import com.beldetix.client.httpservice.aidl.BlockParcel;
import com.beldetix.client.httpservice.aidl.ICallBack;

/**
 * PresenterCallback
 * 
 */
class ResultCallBack implements ICallBack {
    final AbsPresenter presenter;

    ResultCallBack(AbsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(final String resCode, BlockParcel block, final Bundle data) {
        String interfaceName = data.getString("reqInterfaceName");
        if ((interfaceName != null) && "authenticate4".equals(interfaceName)) {
            String tokenId = data.getString("tokenId");
            if ((tokenId != null) && !"".equals(tokenId)) {
                ErrorMessages.saveTokenId(tokenId);
            }
        }
        // 增加处理业务状态码为2005和6000的提示框
        if ("2005".equals(resCode)
                || ((!"authenticate4".equals(interfaceName)) && "6000".equals(resCode))) {
            new SessionErrorDialog(presenter.context).handleSessionError(true, resCode, null);
        }

        if ((!"authenticate4".equals(interfaceName)) && "9011".equals(resCode)) {
            new SessionErrorDialog(presenter.context).handleSessionError(true, resCode, null);
        }

        if (AbsPresenter.nativeService != null) {
            if (AbsPresenter.nativeService.isReady() && "0".equals(resCode)) {
                AbsPresenter.nativeService.release();
            }
        }
        presenter.onResult(resCode, data);
    }
}
