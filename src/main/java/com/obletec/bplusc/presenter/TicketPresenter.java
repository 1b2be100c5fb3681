package com.obletec.bplusc.presenter;

import com.obletec.bplusc.presenter.parser.TicketParser;

/** The readers' name for {@link TicketParser}: reads a monthly-ticket reply. */
public class TicketPresenter extends TicketParser {

    private static TicketPresenter instance;

    public static synchronized TicketPresenter getInstance() {
        if (instance == null) {
            instance = new TicketPresenter();
        }
        return instance;
    }
}
