/*
 * Starts the login flow through LoginHelper with the BuyMonthticket activity and its loginListener
 * field, so the login result is reported to that listener.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * Starts the login when clicked.
 */
class MonthticketLoginListener implements View.OnClickListener {
    final BuyMonthticket monthticket;

    MonthticketLoginListener(BuyMonthticket activity) {
        monthticket = activity;
    }

    @Override
    public void onClick(View v) {
    	LoginHelper.startLogin(monthticket, monthticket.loginListener);
    }
}
