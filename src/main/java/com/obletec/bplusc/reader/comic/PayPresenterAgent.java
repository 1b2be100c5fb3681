/*
 * Runs as a LoginCallback2 action that submits a monthly-ticket request for the current content.
 * Without a network it shows the network-error toast and returns before any dialog or request.
 * Otherwise it shows the loading dialog and sends the request through
 * SubmitMonthlyTicketPresenter.
 */
package com.obletec.bplusc.reader.comic;

import android.os.Bundle;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.SubmitMonthlyTicketPresenter;
import com.beldetix.client.R;

class PayPresenterAgent extends LoginCallback2
{
    PayPresenterAgent(final ComicReader r)
    {
        reader = r;
    }

    @Override
    public void execute()
    {
        // If no network, display error message.
        if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
            // Returning here means no loading dialog is shown and no request is sent.
            return;
        }
        
        reader.showLoadingDialog();
        
        Bundle bundle = new Bundle();
        
        // The presenter is given reader.uiHandler as its handler.
        AbsPresenter submitMonthlyTicketPresenter = new SubmitMonthlyTicketPresenter(reader, reader.uiHandler);
        bundle.putString("contentId", reader.contentId);
        // Type is fixed at 1, and ticketCode, verifyCode and needSubVC are sent as null.
        bundle.putInt("type", 1);
        bundle.putString("ticketCode", null);
        bundle.putString("verifyCode", null);
        bundle.putString("needSubVC", null);
        submitMonthlyTicketPresenter.sendWithArgs(bundle);
    }
    
    private final ComicReader reader;
}
