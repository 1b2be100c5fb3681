/*
 * LoginAction that sends the month-ticket request for BuyMonthticket when execute runs: without a
 * network it only shows a toast, with a null mTicketCode it does nothing, and otherwise it shows
 * progress and picks the request type.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginAction;
import com.beldetix.client.R;

class MonthticketPurchaseTask extends LoginAction {
    final BuyMonthticket monthticket;

    MonthticketPurchaseTask(BuyMonthticket activity) {
        monthticket = activity;
    }

    @Override
    public void execute() {
        if(!NetworkManager.getInstance(monthticket).isNetworkAvailable()){
            Toast.makeText(monthticket, monthticket.getString(R.string.network_error_hint)
                , Toast.LENGTH_LONG).show();
        }else if(monthticket.mTicketCode != null){
            monthticket.showProgress();
            // mResultCode is set to true by MonthticketCancelListener; in that case type 1 goes
            // out with no ticket code, otherwise type 2 carries mTicketCode.
            if(monthticket.mResultCode == true){
                monthticket.requestTicket(1, null);
            }else{
                monthticket.requestTicket(2, monthticket.mTicketCode);
            }
        }
    }
}
