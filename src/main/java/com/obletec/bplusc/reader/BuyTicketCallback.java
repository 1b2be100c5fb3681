package com.obletec.bplusc.reader;

/**
 * Told which button of the "buy a monthly ticket" dialog was pressed.
 */
public interface BuyTicketCallback {
    void onBuyClick();

    void onCancelClick();
}
