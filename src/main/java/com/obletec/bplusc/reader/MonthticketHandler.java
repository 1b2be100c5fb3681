/*
 * Android Handler that passes each Message to BuyMonthticket.handleResult: arg1 goes over as a
 * decimal string, what as an int, and obj is cast to ResponseData, so any other object type throws
 * ClassCastException.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * Passes received messages on to BuyMonthticket.
 */
class MonthticketHandler extends Handler {
    final BuyMonthticket monthticket;
    MonthticketHandler(BuyMonthticket activity) {
        super();
        monthticket = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
    	monthticket.handleResult(String.valueOf(msg.arg1), msg.what,(ResponseData)msg.obj);
    }
}
