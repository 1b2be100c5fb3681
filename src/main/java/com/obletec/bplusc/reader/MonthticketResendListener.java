/*
 * LoginCallback that, after a successful login, shows progress and repeats the ticket request with
 * the mType and mTicketCode stored on BuyMonthticket; a failed login changes nothing.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

class MonthticketResendListener implements LoginCallback {
    final BuyMonthticket monthticket;
    
    MonthticketResendListener(BuyMonthticket activity){
        monthticket = activity;
    }

    @Override
    public void resendRequest(boolean success) {
        if(success){
            monthticket.showProgress();
            monthticket.requestTicket(monthticket.mType,
                monthticket.mTicketCode);
        }
    }

}
